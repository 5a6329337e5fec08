/*
 * Job entry point that hands its work to NotificationScheduler. Starting a job registers the
 * scheduler's receiver, and a stopped job asks the scheduler to schedule a job again.
 */
package com.beldafen.recallsdk.notification;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import recall.config.DebugFlags;
import recall.notification.NotificationScheduler;

public class NotificationJobService extends JobService {
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        NotificationScheduler.getInstance().scheduleJob();
        // Returning true asks the system to reschedule this job, on top of the scheduler's own
        // scheduleJob call.
        return true;
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        if (DebugFlags.debugEnabled) {

        }
        NotificationScheduler.getInstance().registerReceiver();

        // True tells the system the work is still in progress, so the job stays active after this
        // method returns.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }
}
