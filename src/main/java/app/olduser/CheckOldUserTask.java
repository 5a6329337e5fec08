/*
 * Works out an existing user's buy type in the background. It asks UserTypeQuery for a
 * GpOrganicStatus. When the result is null, it persists a server-check marker and hands off to the
 * helper's checkServer(). Otherwise it maps the status to a BuyType and reports it through
 * TeldeVexPrefs.
 */
package app.olduser;

import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;

import teldevex.TeldeVexPrefs;
import teldevex.TeldeVexReporter;
import callback.CompleteCallback;
import model.BuyType;
import model.GpOrganicStatus;

public class CheckOldUserTask implements Runnable {

    public final OldUserUpHelper helper;
    public final Context context;
    public final String teldeVex;

    public CheckOldUserTask(OldUserUpHelper helper, Context context, String teldeVex) {
        this.helper = helper;
        this.context = context;
        this.teldeVex = teldeVex;
    }

    @Override
    public void run() {
        // The completion callback refreshes the helper's user state and clears the stored
        // check_server_type marker.
        GpOrganicStatus status = UserTypeQuery.getInstance(context).queryUserType(new CompleteCallback() {
            @Override
            public void onComplete() {
                OldUserUpHelper.refreshUserState(helper);
                helper.prefs.edit().putString("check_server_type", null).commit();
            }
        }, false);
        // Assigned before the branch so that the report below can use it.
        helper.teldeVexPrefs = TeldeVexPrefs.getInstance(context);
        BuyType buyType;
        if (status == null) {
            // Old user type cannot be told from the tags, so the buy table on the server has to be queried
            LogUtils.i("buychannelsdk", "[OldUserUpHelper::checkOldUser] 通过标签无法识别老用户身份,判断为未知老用户类型,需要去查买量表");
            // commit() writes synchronously, so the reset counter and the marker are saved before
            // checkServer() starts.
            helper.prefs.edit().putLong("repeat_network", 0).commit();
            helper.checkServerType = "check_usertable_olduser";
            helper.prefs.edit().putString("check_server_type", helper.checkServerType).commit();
            helper.checkServer();
        } else {
            // WITHCOUNT_ORGNIC maps to withCount and APK_USERBUY maps to apkbuy. Any other
            // non-null status maps to userbuy.
            if (status.equals(GpOrganicStatus.WITHCOUNT_ORGNIC)) {
                buyType = BuyType.withCount;
            } else
                buyType = status.equals(GpOrganicStatus.APK_USERBUY) ? BuyType.apkbuy : BuyType.userbuy;
            helper.teldeVexPrefs.reportOldUser(teldeVex, TeldeVexReporter.ReportSource.from_oldUser, buyType, status, null, null, null, null);
        }
    }
}
