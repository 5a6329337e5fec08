/*
 * Lazily creates one process-wide manager and, for each name, one CustomAlarm that is kept for the
 * life of the process. Every caller asking for the same name therefore shares its alarms and
 * replaces another caller's alarm set under an equal request code. The context passed to
 * getInstance is not kept.
 */
package com.cs.bd.commerce.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one CustomAlarm per name.
 */
public class CustomAlarmManager {

    public static CustomAlarmManager sInstance;

    public static synchronized CustomAlarmManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CustomAlarmManager();
        }
        return sInstance;
    }

    public final Map<String, CustomAlarm> mAlarms = new HashMap<String, CustomAlarm>();

    public synchronized CustomAlarm getAlarm(String name) {
        CustomAlarm alarm = mAlarms.get(name);
        if (alarm == null) {
            alarm = new CustomAlarm(name);
            mAlarms.put(name, alarm);
        }
        return alarm;
    }
}
