/*
 * Looks up the user type by server check, records check times and reports any buy type it finds.
 * run queries UserTypeQuery with a callback that refreshes the helper's state and clears the
 * stored server-check type. It then always writes last_checktime, and writes first_checktime only
 * on the first run. A non-null status decides the buy type and source string before the report
 * goes through TeldeVexReporter.
 */
package app.olduser;

import com.cs.bd.commerce.util.LogUtils;

import teldevex.TeldeVexPrefs;
import teldevex.TeldeVexReporter;
import teldevex.stats.TeldeVexUtils;

import callback.CompleteCallback;

import model.BuyType;
import model.GpOrganicStatus;

/**
 * 通过server-check识别用户类型，记录检查时间并上报
 */
public class ServerCheckTask implements Runnable {

    public String tagName;
    public final OldUserUpHelper manager;

    public ServerCheckTask(OldUserUpHelper manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        GpOrganicStatus gpOrganicStatus = UserTypeQuery.getInstance(manager.context).queryUserType(new CompleteCallback() {
            @Override
            public void onComplete() {
                OldUserUpHelper.refreshUserState(manager);
                manager.prefs.edit().putString("check_server_type", null).commit();
            }
        }, true);

        //记录最近一次server-check的时间
        TeldeVexPrefs teldeVexPrefs = TeldeVexPrefs.getInstance(manager.context);
        // Written on every run, even when the status below is null. The logged time comes from a
        // separate clock call, so it can differ slightly from the stored value.
        teldeVexPrefs.prefs.edit().putLong("last_checktime", System.currentTimeMillis()).commit();
        LogUtils.i("buychannelsdk", "记录最近一次server-check为当前时间：" + System.currentTimeMillis());

        //如果第一次为空，设置第一次为当前时间
        long lastTime = TeldeVexPrefs.getInstance(manager.context).prefs.getLong("first_checktime", 0L);
        // Zero means never set, so first_checktime keeps the time of the earliest run and later
        // runs leave it alone.
        if (lastTime == 0) {
            TeldeVexPrefs.getInstance(manager.context).prefs.edit().putLong("first_checktime", System.currentTimeMillis()).commit();
            LogUtils.i("buychannelsdk", "如果第一次时间为空，设置当前时间为第一次时间：" + System.currentTimeMillis());
        }

        // Default is userbuy. WITHCOUNT_ORGNIC changes it to withCount, APK_USERBUY to apkbuy, and
        // any other status keeps userbuy.
        BuyType buyType = BuyType.userbuy;
        if (gpOrganicStatus == null) {
            LogUtils.i("buychannelsdk", "新用户，通过标签找回为非买量或带量用户，不覆盖数据");
        } else {
            String source = "teldevex_from_tag_userbuy";
            if (gpOrganicStatus.equals(GpOrganicStatus.WITHCOUNT_ORGNIC)) {
                buyType = BuyType.withCount;
                source = "teldevex_from_tag_userbuy_withcount";
                tagName = TeldeVexUtils.buildUtmSource(source);
            } else {
                source = "teldevex_from_tag_userbuy";
            }

            if (gpOrganicStatus.equals(GpOrganicStatus.APK_USERBUY)) {
                buyType = BuyType.apkbuy;
            }
            String tagValue = manager.prefs.getString("new_user_beford", null);
            // If new_user_beford was never saved, string concatenation yields
            // "null_usertag_newuser".
            String newUserTag = tagValue + "_usertag_newuser";
            String conversionData = manager.prefs.getString("conversionData", null);
            String referrer = manager.prefs.getString("referrer", null);
            this.tagName = TeldeVexUtils.buildUtmParams(source, null, null, null);
            String campaign = manager.prefs.getString("campaign", null);
            String campaignId = manager.prefs.getString("campaignId", null);
            TeldeVexReporter.getInstance(manager.context).reportTeldeVex(source, TeldeVexReporter.ReportSource.from_usertag, buyType, gpOrganicStatus, campaign, campaignId, tagName, null, conversionData, referrer, newUserTag, null);
        }
    }
}
