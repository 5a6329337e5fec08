package net.core.http;

import android.util.Log;

/**
 * Log of the HTTP library and the SDKs that share it; writes only while enabled.
 */
public class Logger {
    public static final String TAG = "net_core_http";

    /**
     * Starts on. While it is false, every method in this class writes nothing.
     */
    public static boolean enabled = true;

    public static void logInfoWithTag(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void logErrorWithTag(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void logDebug(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }
}
