package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AppLovin SDK (its classic ads and MAX). Its ads show nothing: a load answers half
 * a second later on the calling thread's looper, loaded unless a test set failLoad; a show plays its start, then the
 * reward (unless a test set skipReward) and its end; a MAX show fails instead when a test set
 * failShow.
 */
public class AppLovinSdk {
    public static boolean failLoad;
    public static boolean skipReward;
    public static boolean failShow;
    private static final AppLovinSdk instance = new AppLovinSdk();

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    public static void post(Runnable task) {
        new Handler(Looper.myLooper()).post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        new Handler(Looper.myLooper()).postDelayed(task, delayMillis);
    }
}
