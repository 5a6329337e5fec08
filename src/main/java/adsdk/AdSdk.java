package adsdk;

import android.content.Context;

import adsdk.config.ConfigManager;

/**
 * Start of the game-ad SDK: keeps the context and the start data, and loads the ad config.
 */
public class AdSdk {

    private static Context sContext;
    private static AdSdkConfig sConfig;
    private static boolean sStarted;

    public static void start(Context context, AdSdkConfig config) {
        // Keeps the application context, so this static field holds no activity.
        sContext = context.getApplicationContext();
        sConfig = config;
        sStarted = true;
        // Runs after the fields are set, because refresh reads getConfig.
        ConfigManager.getInstance(sContext).refresh();
    }

    /**
     * Null until the SDK starts.
     */
    public static AdSdkConfig getConfig() {
        return sConfig;
    }

    public static boolean isStarted() {
        return sStarted;
    }

    public static Context getContext() {
        return sContext;
    }
}
