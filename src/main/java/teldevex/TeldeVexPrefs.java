/*
 * Wraps the SharedPreferences file teldevex_prefs behind a lazily made singleton holding the
 * application context. save overwrites the stored attribution and cancels the unknown-channel
 * report BuySdkHolder may have pending; reportOldUser first sets the old-user flags, then calls
 * save, resets CacheManager and posts the value to the listeners.
 */
package teldevex;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.bd.commerce.util.LogUtils;

import app.olduser.CacheManager;
import model.BuyType;
import model.GpOrganicStatus;

/**
 * The SDK's one prefs file: the recorded attribution, the old-user flags and the check state.
 */
public class TeldeVexPrefs {

    public static TeldeVexPrefs instance;

    public static synchronized TeldeVexPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new TeldeVexPrefs(context.getApplicationContext());
        }
        return instance;
    }

    public final Context context;
    public final SharedPreferences prefs;

    public TeldeVexPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("teldevex_prefs", Context.MODE_PRIVATE);
    }

    /**
     * The argument is ignored; the file opened in the constructor is returned for any context.
     */
    public SharedPreferences getSharedPreferences(Context context) {
        return prefs;
    }

    /**
     * 记录老用户的买量类型: marks the user old (and an APK buyer for apkbuy), records the
     * attribution and tells the listeners.
     */
    public void reportOldUser(String teldeVex, TeldeVexReporter.ReportSource source, BuyType buyType,
                              GpOrganicStatus status, String conversionData, String referrer,
                              String campaign, String campaignId) {
        LogUtils.i("buychannelsdk", "[TeldeVexPrefs::reportOldUser] " + source + ", " + buyType + ", " + status);
        // commit writes synchronously, so the flags are stored before the attribution is saved and
        // listeners are told; is_old_apk_buy is true only for apkbuy.
        prefs.edit().putBoolean("is_old_user", true)
                .putBoolean("is_old_apk_buy", buyType == BuyType.apkbuy).commit();
        save(teldeVex, source, buyType, status, conversionData, referrer, campaign, campaignId);
        CacheManager.getInstance(context).reset(0L);
        BuySdkHolder.getInstance(context).notifyValue(teldeVex);
    }

    /**
     * Records an attribution in place of the last one and stops a pending unknown-channel report.
     */
    public void save(String teldeVex, TeldeVexReporter.ReportSource source, BuyType buyType,
                     GpOrganicStatus status, String conversionData, String referrer,
                     String campaign, String campaignId) {
        // source, buyType and status must not be null, as name() and getValue() are called on
        // them; user_type gets the status number, e.g. 4 for GP_ORGNIC.
        prefs.edit().putString("teldevex", teldeVex)
                .putString("report_source", source.name())
                .putString("buy_type", buyType.name())
                .putInt("user_type", status.getValue())
                .putString("conversionData", conversionData)
                .putString("referrer", referrer)
                .putString("campaign", campaign)
                .putString("campaignId", campaignId)
                .commit();
        BuySdkHolder holder = BuySdkHolder.getInstance(context);
        // Removing the runnable and clearing the field keeps the delayed unknown-channel report
        // from running after this attribution; a later save then finds nothing to cancel.
        if (holder.pending != null) {
            holder.handler.removeCallbacks(holder.pending);
            holder.pending = null;
        }
    }
}
