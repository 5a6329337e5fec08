package com.cs.bd.commerce.util;

import android.util.Log;

/**
 * Log switch shared by the commerce SDKs; writes to android.util.Log only while showLog is on.
 */
public class LogUtils {

    public static boolean sShowLog = false;

    public static boolean isShowLog() {
        return sShowLog;
    }

    public static void setShowLog(boolean showLog) {
        sShowLog = showLog;
    }

    public static void d(String tag, String msg) {
        if (sShowLog) {
            // A null message is logged as "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (sShowLog) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    /**
     * The parts are joined with no separator.
     */
    public static void i(String tag, String... parts) {
        // The caller builds the parts even while logging is off.
        if (sShowLog) {
            StringBuilder sb = new StringBuilder();
            for (String part : parts) {
                // A null part is appended as "null".
                sb.append(part);
            }
            Log.i(tag, sb.toString());
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (sShowLog) {
            Log.w(tag, String.valueOf(msg), tr);
        }
    }

    /**
     * The stack of the calling thread, one frame a line.
     */
    public static String getCurrentStackTraceString() {
        // The top frame is this method itself.
        return Log.getStackTraceString(new Throwable());
    }
}
