package app.stats.report;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class UploadScheduler {
    public static UploadScheduler instance;
    public Context appContext = null;
    public AlarmManager alarmManager;
    public PendingIntent pendingIntent;
    public Intent intent;
    public long uploadIntervalMillis;

    public UploadScheduler(Context context) {
        // 28800000 ms is 8 hours between uploads.
        uploadIntervalMillis = 28800000L;
        // Only the application context is kept, so the singleton never holds an Activity alive.
        appContext = context.getApplicationContext();
    }

    /**
     * The first caller's context creates the instance; contexts passed later are ignored.
     */
    public static UploadScheduler getInstance(Context context) {
        synchronized (UploadScheduler.class) {
            synchronized (UploadScheduler.class) {
                if (instance == null) {
                    instance = new UploadScheduler(context);
                }
                return instance;
            }
        }
    }

    // Fires at the last upload time plus the interval, or right away if that moment has already passed.
    public final void scheduleUpload(AlarmManager alarmManager, PendingIntent pendingIntent) {

        // Reads the preferences file whose name is the empty string.
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("", Context.MODE_PRIVATE);
        // A missing key gives 0, so the first computed time is in the past and the alarm fires at
        // once.
        long lastUploadTime = sharedPreferences.getLong("last_protocol28_upload_time", 0);

        long nowTimeMillis = System.currentTimeMillis();
        long uploadTimeMillis = lastUploadTime + uploadIntervalMillis;
        long computedUploadTime = (uploadTimeMillis > nowTimeMillis ? uploadTimeMillis : nowTimeMillis);
        // RTC_WAKEUP: wall-clock time that wakes the device.
        alarmManager.set(AlarmManager.RTC_WAKEUP, computedUploadTime, pendingIntent);
    }
}
