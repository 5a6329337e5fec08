/*
 * Handles a notification click: reports firebase_click for the messageId extra, then starts the
 * Activity intent carried in the clickIntent extra and stops itself.
 */
package com.base.firebasesdk.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import b.b.a.PushSdkUtils;

/**
 * 点击通知：上报点击，再打开通知的跳转界面
 */
public class ClickService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushSdkUtils.uploadPushStatistic(this, intent.getStringExtra("messageId"), "firebase_click", "");
        Intent clickIntent = intent.getParcelableExtra("clickIntent");
        startActivity(clickIntent);
        stopSelf();
        // Not sticky, so a killed service is not restarted just to repeat a handled click.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
