/*
 * One lazily created instance posts tasks to the main looper. runOnMainThread always queues the
 * task, so even a call made on the main thread runs it later, never inline.
 */
package com.cs.bd.commerce.util.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks of the commerce SDKs on the main thread.
 */
public class CustomThreadExecutorProxy {

    private static CustomThreadExecutorProxy sInstance;

    public static synchronized CustomThreadExecutorProxy getInstance() {
        if (sInstance == null) {
            sInstance = new CustomThreadExecutorProxy();
        }
        return sInstance;
    }

    public void runOnMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
