/*
 * Receives the broadcast scheduled by Protocol19 and, for the settings-statistic type, uploads
 * basic info, records the upload time and arms the next alarm.
 */
package com.zaltanex.gamesdk.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmStatisticReceiver extends BroadcastReceiver {

    public volatile  boolean mIsRunning = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mIsRunning) {
            return;
        }
        if (!Protocol19.STATISTIC_ACTION.equals(intent.getAction())) {
            return;
        }
        // A missing extra reads as 0 and the broadcast is ignored.
        int type = intent.getIntExtra(Protocol19.KEY_STATISTIC_TYPE, 0);
        if (type == 0) {
            return;
        }
        mIsRunning = true;
        switch (type) {
        	case Protocol19.TYPE_STATIC_SETTINGS_STATISTIC:
        		// Because all three steps share one try, an exception in the upload skips storing
        		// the time and rescheduling.
        		try {
            		Protocol19.getInstance(context).uploadBasicInfoStaticData();
                    Protocol19.getInstance(context).setLastUploadTime(System.currentTimeMillis());
                    Protocol19.getInstance(context).setSettingStatisticNextAlarm();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
        		break;
        }
        // The flag is cleared on every path after it is set, since the catch swallows any
        // Throwable.
        mIsRunning = false;
    }

}
