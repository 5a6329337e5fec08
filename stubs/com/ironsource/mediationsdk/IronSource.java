package com.ironsource.mediationsdk;

import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Stand-in for the IronSource SDK, which loads its videos by itself and reports availability. It
 * shows nothing: a listener being set hears half a second later, on the calling thread's looper,
 * that a video is available unless a test set failLoad; a show plays opened, started, then the
 * reward (unless a test set skipReward), ended and closed, or fails when a test set failShow.
 */
public class IronSource {
    /**
     * A load answers after this long, as over a network.
     */
    private static final long LOAD_MILLIS = 500;
    public static boolean failLoad;
    public static boolean skipReward;
    public static boolean failShow;
    private static RewardedVideoListener listener;
    private static boolean available;

    public static void setRewardedVideoListener(final RewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
        available = !failLoad;
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardedVideoListener.onRewardedVideoAvailabilityChanged(available);
            }
        }, LOAD_MILLIS);
    }

    public static boolean isRewardedVideoAvailable() {
        return available;
    }

    /**
     * Plays even when no video is available, unless failShow is set. The SDK reports a show
     * failure then.
     */
    public static void showRewardedVideo(final String placementName) {
        final RewardedVideoListener l = listener;
        final boolean fail = failShow;
        final boolean skip = skipReward;
        // Stays false after a show, since nothing loads again. The SDK fetches the next video by
        // itself and reports availability.
        available = false;
        new Handler(Looper.myLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    l.onRewardedVideoAdShowFailed(new IronSourceError(509, "Show Fail - No ads to show"));
                    return;
                }
                l.onRewardedVideoAdOpened();
                l.onRewardedVideoAdStarted();
                if (!skip) {
                    l.onRewardedVideoAdRewarded(new Placement(placementName));
                }
                l.onRewardedVideoAdEnded();
                l.onRewardedVideoAdClosed();
            }
        });
    }
}
