/*
 * Handles a notification dismissal: reports firebase_delete for the message id read from the
 * messageid extra, then stops itself at once.
 */
package com.base.firebasesdk.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import b.b.a.PushSdkUtils;

/**
 * 删除通知：上报删除
 */
public class DeleteService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushSdkUtils.uploadPushStatistic(this, intent.getStringExtra("messageid"), "firebase_delete", "");
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
