/*
 * Handles the com.firebase.STATISTIC broadcast. For statistic type 9999 it sends a Protocol28 log
 * report when an SDK key is set, stores the current time as the last Protocol28 upload time, and
 * has UploadScheduler schedule the next upload with its own alarm manager and pending intent;
 * other nonzero types only set and clear the processing flag.
 */
package com.base.firebasesdk.statistic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import support.util.log.Protocol28Reporter;

import app.stats.SdkConfig;
import app.stats.report.UploadScheduler;

public class AlarmStatisticReceiver extends BroadcastReceiver {

    /**
     * Set while an accepted intent is handled; a broadcast that arrives while it is true is
     * ignored.
     */
    public volatile boolean processing;

    public AlarmStatisticReceiver() {
        super();
        this.processing = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.processing) {
            return;
        }

        if(!"com.firebase.STATISTIC".equals(intent.getAction())) {
            return;
        }
        // A missing extra reads as 0, so intents with no type are dropped here before the flag is
        // set.
        int statisticType = intent.getIntExtra("key_statistic_type", 0);
        if (statisticType == 0) {
            return;
        }
        this.processing = true;
        if (statisticType == 9999) {
            try {
                if (SdkConfig.getKey() != null) {
                    Protocol28Reporter.reportLog(context, SdkConfig.getKey(), "");
                }

                UploadScheduler scheduler = UploadScheduler.getInstance(context);
                long time = System.currentTimeMillis();
                // Records the upload time before rescheduling; apply() writes it asynchronously.
                scheduler.appContext.getSharedPreferences("", Context.MODE_PRIVATE).edit().putLong("last_protocol28_upload_time", time)
                        .apply();
                scheduler.scheduleUpload(scheduler.alarmManager, scheduler.pendingIntent);
            } catch(Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        this.processing = false;
    }
}
