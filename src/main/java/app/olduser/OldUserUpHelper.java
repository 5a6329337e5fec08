package app.olduser;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.bd.commerce.util.CustomAlarm;
import com.cs.bd.commerce.util.CustomAlarmManager;
import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.teldevex.TeldeVexApi;

import teldevex.BuySdkHolder;
import teldevex.TeldeVexPrefs;
import teldevex.stats.TeldeVexUtils;

/**
 * 老用户升级助手: runs the old-user checks (local tag, then the server) and the user-tag alarm that
 * retries the tag until a bought type is known.
 */
public class OldUserUpHelper {

    // The user-tag alarm's period, and how long a finished check's state is kept.
    public static final long USERTAG_INTERVAL = 8 * 60 * 60 * 1000L;
    /**
     * RESET_DELAY is 600,000 ms, or ten minutes; USERTAG_INTERVAL is 28,800,000 ms, or eight
     * hours.
     */
    public static final long RESET_DELAY = 10 * 60 * 1000L;

    public final Context context;
    public final SharedPreferences prefs;
    public TeldeVexPrefs teldeVexPrefs;
    public String checkServerType;
    public Runnable pendingTask;

    public OldUserUpHelper(Context context) {
        this.context = context;
        this.prefs = TeldeVexPrefs.getInstance(context).prefs;
    }

    /**
     * At init: an old user whose channel is not a bought one gets the user-tag alarm. Then a first
     * run as an old user checks the tag (and maybe the server); otherwise a server check that an
     * earlier run left unfinished is taken up again.
     */
    public void start(boolean isOldUserWithoutSdk, String oldTeldeVex) {
        if (isOldUserWithoutSdk) {
            // commit() writes to disk before it returns, so the old tag is stored before any check
            // starts.
            prefs.edit().putString("old_teldevex", oldTeldeVex).commit();
        }
        if (TeldeVexUtils.isOldUser(context) && TeldeVexApi.getTeldeVexBean(context).isNormalChannel()) {
            // Read once here; every alarm run uses this value, not one read when the alarm fires.
            final String userTag = prefs.getString("old_teldevex", null);
            CustomAlarmManager.getInstance(context).getAlarm("usertag_alarm").alarmRepeat(26768,
                    USERTAG_INTERVAL, USERTAG_INTERVAL, new CustomAlarm.OnAlarmListener() {
                        @Override
                        public void onAlarm(int requestCode) {
                            new OldUserTagTask(OldUserUpHelper.this, context, userTag).run();
                        }
                    });
        }
        // A server check an earlier run left unfinished is kept in the prefs; null means there is
        // none.
        checkServerType = prefs.getString("check_server_type", null);
        if (isOldUserWithoutSdk) {
            // The first old-user run checks the tag on the worker; a saved server check is not
            // resumed then.
            BuySdkHolder.getInstance(context).worker.execute(new CheckOldUserTask(this, context, oldTeldeVex));
        } else if (checkServerType != null) {
            LogUtils.i("buychannelsdk", "[OldUserUpHelper::start] resume " + checkServerType);
            checkServer();
        }
    }

    /**
     * 查询买量表: the server check, on the SDK's worker.
     */
    public void checkServer() {
        BuySdkHolder.getInstance(context).worker.execute(new ServerCheckTask(this));
    }

    /**
     * Drops what the helper keeps from its last check.
     */
    public void reset() {
        teldeVexPrefs = null;
        checkServerType = null;
    }

    /**
     * Called when a check completes: the helper's state is reset after RESET_DELAY, once.
     */
    public static void refreshUserState(OldUserUpHelper helper) {
        synchronized (helper) {
            // While a reset is pending, further calls post nothing.
            if (helper.pendingTask == null) {
                helper.pendingTask = new ResetTask(helper);
                BuySdkHolder.getInstance(helper.context).handler.postDelayed(helper.pendingTask, RESET_DELAY);
            }
        }
    }
}
