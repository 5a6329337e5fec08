package teldevex;

import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.teldevex.BuySdkInitParams;

import model.BuyType;
import model.GpOrganicStatus;
import teldevex.stats.TeldeVexUtils;

/**
 * 买量渠道上报: records a decided attribution, sends it as a 45 record and tells the listeners.
 */
public class TeldeVexReporter {

    /**
     * Where the decision came from.
     */
    public enum ReportSource {
        /**
         * The names are stored as report_source and sent in the 45 record, so renaming one changes
         * stored and sent data.
         */
        from_oldUser, from_oldUser_usertag, from_usertag, un_known
    }

    public static TeldeVexReporter instance;

    public static synchronized TeldeVexReporter getInstance(Context context) {
        if (instance == null) {
            instance = new TeldeVexReporter(context.getApplicationContext());
        }
        return instance;
    }

    public final Context context;

    public TeldeVexReporter(Context context) {
        this.context = context;
    }

    /**
     * The reporter and the cached bean are dropped on the main thread before the listeners run, so
     * they read the new attribution. An APK buyer's 45 record is sent only with isApkUpLoad45.
     */
    public void reportTeldeVex(String teldeVex, ReportSource source, BuyType buyType, GpOrganicStatus status,
                               String campaign, String campaignId, String utm, String extra,
                               String conversionData, String referrer, String newUserTag, String content) {
        LogUtils.i("buychannelsdk", "[TeldeVexReporter::reportTeldeVex] " + teldeVex + ", " + source + ", " + buyType + ", " + status);
        // Saved first, so the prefs hold the new attribution and any pending unknown-channel
        // report is cancelled before the listeners are told.
        TeldeVexPrefs.getInstance(context).save(teldeVex, source, buyType, status, conversionData, referrer, campaign, campaignId);
        BuySdkHolder holder = BuySdkHolder.getInstance(context);
        holder.handler.post(new ResetTask(this));
        holder.notifyValue(teldeVex);

        // initParams must be set before any report; a null value here throws.
        BuySdkInitParams initParams = holder.initParams;
        // Every buy type other than apkbuy always sends the 45 record.
        if (buyType != BuyType.apkbuy || initParams.mIsApkUpLoad45) {
            TeldeVexUtils.uploadStatistic45(context, initParams.mIsCsKeyboard, initParams.mP45FunId,
                    utm, campaign, campaignId, String.valueOf(status.getValue()), source.name(), newUserTag, false);
        }
    }
}
