package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the Bytedance Pangle SDK: its entry point.
 */
public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    public static class TTAdManager {
        public TTAdNative createAdNative(Context context) {
            return new TTAdNative(context);
        }
    }
}
