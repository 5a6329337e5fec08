package app.core.ads.util;

import android.content.Context;

import adsdk.AdSdk;

/**
 * Keeps when the last video reward was earned.
 */
public class RewardTimeStore {
    public static void setLastRewardTime(long time) {
        // apply() updates memory at once and writes the file in the background.
        AdSdk.getContext().getSharedPreferences("ad_sdk", Context.MODE_PRIVATE).edit().putLong("key_last_reward_time", time).apply();
    }
}
