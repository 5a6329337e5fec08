package com.cs.bd.commerce.util;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

/**
 * A named group of repeating alarms, each kept under its request code and run on the main thread
 * while the process lives.
 */
public class CustomAlarm {

    public interface OnAlarmListener {
        void onAlarm(int requestCode);
    }

    public final String mName;
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by request code; one running Runnable per code.
     */
    public final SparseArray<Runnable> mAlarms = new SparseArray<Runnable>();

    public CustomAlarm(String name) {
        mName = name;
    }

    /**
     * Runs the listener after delay ms and then every interval ms; an alarm already set under the
     * same request code is replaced.
     */
    public synchronized void alarmRepeat(final int requestCode, long delay, final long interval,
                                         final OnAlarmListener listener) {
        // Clears any alarm under this code first, so one code never runs twice.
        cancelAarm(requestCode);
        Runnable alarm = new Runnable() {
            @Override
            public void run() {
                // The next run is set first, so a listener that cancels its alarm stops it.
                mHandler.postDelayed(this, interval);
                listener.onAlarm(requestCode);
            }
        };
        mAlarms.put(requestCode, alarm);
        // A delay of 0 runs on the next pass of the main loop. An interval of 0 reposts at once,
        // so the listener runs on every pass.
        mHandler.postDelayed(alarm, delay);
        // The message is built even while logging is off.
        LogUtils.d("CustomAlarm", mName + " set " + requestCode + " in " + delay + "ms, every " + interval + "ms");
    }

    public synchronized void cancelAarm(int requestCode) {
        Runnable alarm = mAlarms.get(requestCode);
        if (alarm != null) {
            // Removing this same Runnable also stops the run it had already reposted.
            mHandler.removeCallbacks(alarm);
            mAlarms.remove(requestCode);
        }
    }
}
