/*
 * Started service that registers NotificationScheduler's receiver on each start command and asks
 * the scheduler to schedule a job when the service is destroyed. START_STICKY asks the system to
 * recreate the service after it is killed.
 */
package com.beldafen.recallsdk.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import recall.config.DebugFlags;
import recall.notification.NotificationScheduler;

public class NotificationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; only start commands are handled.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        NotificationScheduler.getInstance().registerReceiver();
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationScheduler.getInstance().scheduleJob();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (DebugFlags.debugEnabled) {

        }


    }
}
