/*
 * Sets up the notification triggers: a receiver registered at runtime for screen and custom
 * actions, and a delayed background task that runs as a job or as a service. It also owns the
 * Volley request queue shared with MiniShowManager.
 */
package recall.notification;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestQueue;
import common.util.RecallManager;

import com.beldafen.recallsdk.notification.NotificationJobService;
import com.beldafen.recallsdk.notification.NotificationMessageReceiver;
import com.beldafen.recallsdk.notification.NotificationService;

public class NotificationScheduler {
    public static NotificationScheduler instance;
    public Context context = RecallManager.context;
    public RequestQueue requestQueue;
    public NotificationMessageReceiver receiver;

    /**
     * Both action strings read RecallManager.context when the class is first loaded, so that
     * context must be set before any use of this class.
     */
    public static String alarmAction = RecallManager.context.getPackageName() + ".notification.ALARM";
    public static String inAppAction = RecallManager.context.getPackageName() + ".notification.ACTION_IN_APP";

    public static NotificationScheduler getInstance() {
        synchronized (NotificationScheduler.class) {
            if (instance == null) {
                instance = new NotificationScheduler();
            }
        }
        return instance;
    }

    /**
     * Screen on and off broadcasts are only delivered to receivers registered at runtime. Each
     * call registers a new receiver and keeps only the latest one in the field.
     */
    public void registerReceiver() {
        receiver = new NotificationMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(alarmAction);
        filter.addAction(inAppAction);
        context.registerReceiver(receiver, filter);
    }

    public void scheduleJob() {
        try {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // From Android O on, background service starts are restricted, so a job is used
                // there; older versions start the service directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                    // Job id 0 is fixed, so scheduling again replaces any pending job with this
                    // id. The job runs between 5 and 10 seconds later and retries with a linear 5
                    // second backoff.
                    JobInfo.Builder builder = new JobInfo.Builder(0,
                            new ComponentName(context, NotificationJobService.class));
                    builder.setMinimumLatency(5 * 1000);
                    builder.setOverrideDeadline(10 * 1000);
                    builder.setBackoffCriteria(5 * 1000, JobInfo.BACKOFF_POLICY_LINEAR);
                    jobScheduler.schedule(builder.build());
                } else {
                    context.startService(new Intent(context, NotificationService.class));
                }
            }
        });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
