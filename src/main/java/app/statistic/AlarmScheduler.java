/*
 * Fills the shared UploadScheduler's alarm manager, broadcast intent and pending intent from the
 * application context. It then passes that manager and pending intent to scheduleUpload, so every
 * field is set before the alarm is armed.
 */
package app.statistic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.stats.report.UploadScheduler;

import com.base.firebasesdk.statistic.AlarmStatisticReceiver;
import com.renmevo.trivia.quiz.GameApplication;

/**
 * Arms the scheduled protocol 28 upload: an explicit "com.firebase.STATISTIC" broadcast to
 * AlarmStatisticReceiver, which reports and arms the next one.
 */
public class AlarmScheduler {

    public static void init() {
        Context context = GameApplication.getContext();
        UploadScheduler scheduler = UploadScheduler.getInstance(context);
        scheduler.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        scheduler.intent = new Intent("com.firebase.STATISTIC");
        scheduler.intent.setClass(context, AlarmStatisticReceiver.class);
        scheduler.intent.putExtra("key_statistic_type", 9999);
        // Request code 0 with FLAG_UPDATE_CURRENT means a repeated init gets back the same
        // PendingIntent with its extras replaced, not a second one.
        scheduler.pendingIntent = PendingIntent.getBroadcast(context, 0, scheduler.intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        scheduler.scheduleUpload(scheduler.alarmManager, scheduler.pendingIntent);
    }
}
