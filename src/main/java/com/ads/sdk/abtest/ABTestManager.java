package com.ads.sdk.abtest;

import android.content.Context;

import adsdk.AdSdk;
import adsdk.config.ConfigManager;

/**
 * Answers the A/B values of the game-ad SDK's config, as its ConfigManager keeps them.
 */
public class ABTestManager {
    /**
     * The reward ad's id while the config names none.
     */
    private static final String DEFAULT_REWARD_AD_ID = "2";
    /**
     * Created once and never replaced, so only the first caller's context is kept.
     */
    private static ABTestManager instance;
    private final Context context;

    private ABTestManager(Context context) {
        this.context = context;
    }

    /**
     * Without a context the SDK's own is used.
     */
    public static synchronized ABTestManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than an Activity.
            instance = new ABTestManager(context != null ? context.getApplicationContext() : AdSdk.getContext());
        }
        return instance;
    }

    /**
     * The value of key in the config of infoId, or null when none is kept.
     */
    public String getString(int infoId, String key) {
        String value = ConfigManager.getInstance(context).getString(infoId, key);
        // Only the reward id has a fallback; every other missing key stays null.
        if (value == null && infoId == ConfigManager.INFO_REWARD && "reward_virtual_id".equals(key)) {
            // The config names no reward ad yet, so this id stands in.
            return DEFAULT_REWARD_AD_ID;
        }
        return value;
    }
}
