package com.cs.bd.teldevex;

import android.app.Application;
import android.app.AlarmManager;
import android.content.Context;

import com.cs.bd.commerce.util.CustomAlarmManager;
import com.cs.bd.commerce.util.LogUtils;

import app.olduser.CacheManager;
import app.olduser.OldUserState;
import app.olduser.OldUserUpHelper;
import app.olduser.Upload45Task;
import app.olduser.VersionCodeAlarmListener;
import model.TeldeVexBean;
import teldevex.BuySdkHolder;
import teldevex.TeldeVexPrefs;
import teldevex.UnknownChannelReporter;
import teldevex.ValueCallback;

/**
 * 买量 SDK 入口
 */
public class TeldeVexApi {

    // With no attribution recorded this long after init, the user is classed organic.
    public static final long UNKNOWN_CHANNEL_DELAY = 15 * 1000L;

    /**
     * Keeps the application, so that the bean can be read before init.
     */
    public static void preInit(boolean isMainProcess, Application application) {
        // Creating the holder here is what lets getTeldeVexBean run before init.
        BuySdkHolder.getInstance(application);
    }

    /**
     * Keeps the params, sets the version-code alarm, uploads the 19 record and then the 45 records
     * an earlier run left (mode 2, repair), starts the old-user checks, and sets the unknown-channel
     * report when no attribution is recorded yet.
     */
    public static void init(Application application, final BuySdkInitParams params) {
        final BuySdkHolder holder = BuySdkHolder.getInstance(application);
        holder.initParams = params;
        TeldeVexPrefs teldeVexPrefs = TeldeVexPrefs.getInstance(application);
        // commit() writes synchronously, so cid_45 and is_old_user are stored before the alarm and
        // the tasks below are started.
        teldeVexPrefs.prefs.edit().putString("cid_45", params.mIn45Cid).commit();
        // is_old_user is only ever set to true here. A later init with the flag false leaves an
        // earlier true in place.
        if (params.mIsOldUserWithoutSdk) {
            teldeVexPrefs.prefs.edit().putBoolean("is_old_user", true).commit();
        }
        CacheManager.getInstance(application).reset(0L);
        LogUtils.i("buychannelsdk", "[TeldeVexApi::init] " + params.mProductId + ", " + params.mDefaultChannel);

        final OldUserState oldUserState = new OldUserState(application);
        CustomAlarmManager.getInstance(application).getAlarm("saveVersionCode")
                .alarmRepeat(18542, 0, AlarmManager.INTERVAL_HOUR, new VersionCodeAlarmListener(oldUserState));

        // This call returns before the 45 upload task is queued, so the 19 record is always handed
        // over first.
        params.mProtocal19Handler.uploadProtocal19();
        holder.worker.execute(new Upload45Task(oldUserState, 2, params.mP45FunId));

        holder.oldUserUpHelper = new OldUserUpHelper(application);
        holder.oldUserUpHelper.start(params.mIsOldUserWithoutSdk, params.mOldTeldeVex);

        // The report is set only while buy_type is absent. It runs on the holder's handler after
        // UNKNOWN_CHANNEL_DELAY, which is 15 000 ms.
        if (!teldeVexPrefs.prefs.contains("buy_type")) {
            holder.pending = new UnknownChannelReporter(holder);
            holder.handler.postDelayed(holder.pending, UNKNOWN_CHANNEL_DELAY);
        }
    }

    public static void registerTeldeVexListener(Context context, ValueCallback callback) {
        BuySdkHolder.getInstance(context).listeners.add(callback);
    }

    /**
     * Never null.
     */
    public static TeldeVexBean getTeldeVexBean(Context context) {
        return CacheManager.getInstance(context).getBean();
    }
}
