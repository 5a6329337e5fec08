/*
 * Logs only while sEnabled is true. The one-argument forms use the GameSdk tag, and String.valueOf
 * turns a null message into "null" before it reaches Log.
 */
package com.zaltanex.gamesdk;

import android.util.Log;

/**
 * Log output of the SDK; silent until enable(true), which GameSdkApi.enableLog calls.
 */
public class PrintLog {
    public static final String TAG = "GameSdk";

    public static boolean sEnabled = false;

    public static void enable(boolean enable) {
        sEnabled = enable;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (sEnabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
