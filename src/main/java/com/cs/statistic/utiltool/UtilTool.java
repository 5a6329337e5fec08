/*
 * Debug logging for the statistics SDK under one tag; it stays off until
 * StatisticsManager.enableLog(true) sets the flag.
 */
package com.cs.statistic.utiltool;

import android.util.Log;

public class UtilTool {
    public static final String TAG = "StatisticsManager";

    public static boolean sLogEnabled = false;

    public static void enableLog(boolean enable) {
        sLogEnabled = enable;
    }

    public static void log(String message) {
        if (sLogEnabled) {
            Log.d(TAG, message);
        }
    }
}
