package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Stand-in for the Google Mobile Ads SDK (AdMob). Its ads show nothing: a load answers half a
 * second later on the calling thread's looper, loaded unless a test set failLoad; a show plays
 * opened, then the reward (unless a test set skipReward) and closed.
 */
public class MobileAds {
    public static boolean failLoad;
    public static boolean skipReward;
    private static RewardedVideoAd rewardedVideoAd;

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }

    /**
     * Runs on the caller's looper, whereas the SDK calls listeners on the main thread.
     */
    static void post(Runnable task) {
        new Handler(Looper.myLooper()).post(task);
    }

    static void postDelayed(Runnable task, long delayMillis) {
        new Handler(Looper.myLooper()).postDelayed(task, delayMillis);
    }
}
