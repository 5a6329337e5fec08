/*
 * Helpers of the buy-channel SDK: building utm query text, storing 45 statistics in the SDK
 * database on the holder's single worker and optionally uploading them, sending 670 channel
 * records as log 103, reading the old-user flags that TeldeVexPrefs writes, and starting a banner
 * refresh timer. The 45 path needs BuySdkHolder.initParams to be set before its task runs.
 */
package teldevex.stats;

import android.content.ContentValues;
import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.mopub.mopubstate.CsMopubView;
import com.mopub.mobileads.MoPubView;
import com.cs.bd.commerce.util.statistics.BaseStatistic;
import com.cs.bd.teldevex.BuySdkInitParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ads.sdk.core.ad.config.AdConfig;
import ads.sdk.core.ad.refresh.auto.AutoFresh;
import app.olduser.OldUserState;
import app.olduser.Upload45Task;
import app.sdk.buy.teldevex.internal.db.DatabaseLock;
import app.sdk.buy.teldevex.internal.db.helper.TeldeVexDatabaseHelper;
import teldevex.BuySdkHolder;
import teldevex.TeldeVexPrefs;
import c.g.a.f.mopub.MopubState;

public class TeldeVexUtils {

    /**
     * utm_source=…&utm_medium=…&utm_campaign=…&utm_content=…, leaving out the null values.
     */
    public static String buildUtmParams(String source, String medium, String campaign, String content) {
        // Values are appended as given, without URL encoding; buildUtmParams("gp", null, "c1",
        // null) gives utm_source=gp&utm_campaign=c1, and all nulls give an empty string.
        StringBuilder sb = new StringBuilder();
        appendUtm(sb, "utm_source", source);
        appendUtm(sb, "utm_medium", medium);
        appendUtm(sb, "utm_campaign", campaign);
        appendUtm(sb, "utm_content", content);
        return sb.toString();
    }

    public static void appendUtm(StringBuilder sb, String name, String value) {
        if (value != null) {
            // The & goes only between pairs, so a null first value leaves no leading separator.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(name).append('=').append(value);
        }
    }

    public static String buildUtmSource(String source) {
        return buildUtmParams(source, null, null, null);
    }

    /**
     * 保存45统计: the six fields and the two flags (1/0) joined with "||", stored URL-encoded in
     * teldevex_45_table on the SDK's worker; with upLoad45Imediately the table is uploaded right
     * after.
     */
    public static void uploadStatistic45(final Context context, boolean isCsKeyboard, final int funId,
                                         String utm, String campaign, String campaignId, String statusValue,
                                         String entrance, String extra, boolean flag) {
        StringBuffer sb = new StringBuffer();
        // Fixed order: utm, campaign, campaign id, status, entrance, extra, then the keyboard flag
        // and the flag argument as 1 or 0.
        String[] fields = {utm, campaign, campaignId, statusValue, entrance, extra,
                isCsKeyboard ? "1" : "0", flag ? "1" : "0"};
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                sb.append(BaseStatistic.SEPARATOR);
            }
            BaseStatistic.appendStatisticField(sb, fields[i]);
        }
        LogUtils.d("buychannelsdk", "[TeldeVexUtils::uploadStatistic45] " + sb);
        final String statics45;
        try {
            // utf-8 is a charset every JVM must support, so this checked exception cannot occur
            // here.
            statics45 = URLEncoder.encode(sb.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        final BuySdkHolder holder = BuySdkHolder.getInstance(context);
        // All 45 work runs on the holder's single worker thread, so inserts happen in call order
        // and the lazy database set-up below is never run by two of these tasks at once.
        holder.worker.execute(new Runnable() {
            @Override
            public void run() {
                // The database helper and its lock are made on first use.
                if (TeldeVexDatabaseHelper.instance == null) {
                    TeldeVexDatabaseHelper.lock = new DatabaseLock();
                    TeldeVexDatabaseHelper.instance = new TeldeVexDatabaseHelper(context);
                }
                ContentValues values = new ContentValues();
                values.put("statics45", statics45);
                TeldeVexDatabaseHelper.instance.insert("teldevex_45_table", values);
                // initParams is read when the task runs, not when it was queued, and must be set
                // by then.
                BuySdkInitParams initParams = holder.initParams;
                if (initParams.mUpLoad45Imediately) {
                    // The upload runs on the worker right after the insert, not on another thread.
                    new Upload45Task(new OldUserState(context), 1, funId).run();
                }
            }
        });
    }

    /**
     * 670 渠道信息: 670||name||type||count||extra||cid_45 as log 103.
     */
    public static void uploadStatistic670(Context context, ChannelInfo info) {
        // Null when cid_45 was never stored, and then passed on as a null field.
        String cid45 = TeldeVexPrefs.getInstance(context).getSharedPreferences(context).getString("cid_45", null);
        StringBuffer sb = new StringBuffer();
        String[] fields = {"670", info.name, info.type, String.valueOf(info.count), info.extra, cid45};
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                sb.append(BaseStatistic.SEPARATOR);
            }
            BaseStatistic.appendStatisticField(sb, fields[i]);
        }
        BaseStatistic.uploadStatisticData(context, 103, 670, sb);
        LogUtils.v("buychannelsdk", sb.toString());
    }

    public static boolean isOldUser(Context context) {
        // False until reportOldUser has recorded an old user.
        return TeldeVexPrefs.getInstance(context).prefs.getBoolean("is_old_user", false);
    }

    public static boolean isOldApkBuy(Context context) {
        return TeldeVexPrefs.getInstance(context).prefs.getBoolean("is_old_apk_buy", false);
    }

    /**
     * A banner's refresh timer, started: it loads the container's banner every config interval.
     */
    public static AutoFresh buildAutoFresh(Context context, AdConfig adConfig, CsMopubView.AutoFreshType type, CsMopubView container) {
        // The type is only logged; the timer uses the container and the config's interval.
        AutoFresh autoFresh = new AutoFresh(container, adConfig.interval);
        autoFresh.setAutoRefreshEnable(true);
        LogUtils.i("adsdk_mopub", "buildAutoFresh:", type.name(), " interval:", String.valueOf(adConfig.interval));
        return autoFresh;
    }

    /**
     * The state after a dilute round. No further dilute round is configured, so the caller falls
     * back to a normal state.
     */
    public static MopubState createDiluteFresh(int adType, Context context, CsMopubView container, MoPubView moPubView, AdConfig adConfig) {
        return null;
    }
}
