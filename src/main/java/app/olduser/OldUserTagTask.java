/*
 * Works out an existing user's buy type from a user tag and reports it. run asks UserTypeQuery for
 * a GpOrganicStatus and hands it a callback that refreshes the helper's user state and clears the
 * stored server-check type. A null or with-count organic status ends the run without a report. Any
 * other status sets a buy type, cancels the user tag alarm, and reports through the helper's
 * TeldeVexPrefs and a statistic upload that reuses tagName.
 */
package app.olduser;

import android.content.Context;

import com.cs.bd.teldevex.BuySdkInitParams;
import com.cs.bd.commerce.util.CustomAlarmManager;
import com.cs.bd.commerce.util.LogUtils;

import teldevex.TeldeVexPrefs;
import teldevex.TeldeVexReporter;
import teldevex.BuySdkHolder;
import teldevex.stats.TeldeVexUtils;

import callback.CompleteCallback;

import model.BuyType;
import model.GpOrganicStatus;

/**
 * 老用户通过用户标签识别买量类型并上报
 */
public class OldUserTagTask implements Runnable {

    /**
     * Set during run from userTag; stays null when run returns before the report step.
     */
    public String tagName;
    public final OldUserUpHelper manager;
    public final Context context;
    public final String userTag;

    public OldUserTagTask(OldUserUpHelper manager, Context context, String userTag) {
        this.manager = manager;
        this.context = context;
        this.userTag = userTag;
    }

    @Override
    public void run() {
        GpOrganicStatus gpOrganicStatus = UserTypeQuery.getInstance(context).queryUserType(new CompleteCallback() {
            @Override
            public void onComplete() {
                OldUserUpHelper.refreshUserState(manager);
                manager.prefs.edit().putString("check_server_type", null).commit();
            }
        }, false);

        // Assigned before the early returns, so the helper holds a TeldeVexPrefs instance even
        // when nothing is reported; reportOldUser below depends on it.
        manager.teldeVexPrefs = TeldeVexPrefs.getInstance(context);
        if(gpOrganicStatus==null){
            // 网络结果判断老用户为非买量/带量用户
            LogUtils.i("buychannelsdk", "[OldUserUpHelper::checkUserTagAfterUserTable] 通过标签无法识别老用户身份");
            // A null status also zeroes the stored repeat_network value before returning.
            manager.prefs.edit().putLong("repeat_network", 0L).commit();
            return;
        }
        if (gpOrganicStatus.equals(GpOrganicStatus.WITHCOUNT_ORGNIC)) {
            return;
        }

        // APK_USERBUY maps to apkbuy and every other non-null, non-with-count status maps to
        // userbuy; both branches cancel request 26768, so the user tag alarm stops once any buy
        // type is known.
        BuyType buyType;
        if (gpOrganicStatus.equals(GpOrganicStatus.APK_USERBUY)) {
            buyType = BuyType.apkbuy;
            CustomAlarmManager.getInstance(CacheManager.getInstance(manager.context).context)
                            .getAlarm("usertag_alarm")
                            .cancelAarm(26768);
        }else {
            buyType = BuyType.userbuy;
            CustomAlarmManager.getInstance(CacheManager.getInstance(manager.context).context)
                    .getAlarm("usertag_alarm")
                    .cancelAarm(26768);
        }

        tagName = TeldeVexUtils.buildUtmParams(userTag, null, null, null);

        // These values were saved to the helper's prefs earlier and are null when absent; they are
        // passed on unchanged.
        String conversionData = manager.prefs.getString("conversionData", null);
        String mCampaignName = manager.prefs.getString("campaign", null);
        String mCampaignId = manager.prefs.getString("campaignId", null);
        manager.teldeVexPrefs.reportOldUser(userTag, TeldeVexReporter.ReportSource.from_oldUser_usertag, buyType, gpOrganicStatus, conversionData, null, mCampaignName, mCampaignId);

        BuySdkInitParams initParams = BuySdkHolder.getInstance(manager.context).initParams;
        // The status travels as its numeric getValue result, next to the tagName built above.
        TeldeVexUtils.uploadStatistic45(manager.context, initParams.mIsCsKeyboard, initParams.mP45FunId,
                tagName, null, null, String.valueOf(gpOrganicStatus.getValue()), "usertable_olduser_usertag", null, false);

    }
}
