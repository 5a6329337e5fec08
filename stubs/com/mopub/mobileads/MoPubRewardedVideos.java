package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;

/**
 * Stand-in for the MoPub SDK rewarded videos. They show nothing: a load answers half a second
 * later on the calling thread's looper, loaded unless a test set failLoad; a show plays started,
 * then the reward (unless a test set skipReward) and closed, or a playback error when a test set
 * failShow.
 */
public class MoPubRewardedVideos {
    /**
     * A load answers after this long, as over a network.
     */
    private static final long LOAD_MILLIS = 500;
    public static boolean failLoad;
    public static boolean skipReward;
    public static boolean failShow;
    private static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        final MoPubRewardedVideoListener l = listener;
        final boolean fail = failLoad;
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    l.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
                } else {
                    l.onRewardedVideoLoadSuccess(adUnitId);
                }
            }
        }, LOAD_MILLIS);
    }

    public static void showRewardedVideo(final String adUnitId) {
        final MoPubRewardedVideoListener l = listener;
        final boolean fail = failShow;
        final boolean skip = skipReward;
        new Handler(Looper.myLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    l.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.INTERNAL_ERROR);
                    return;
                }
                l.onRewardedVideoStarted(adUnitId);
                if (!skip) {
                    l.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward());
                }
                l.onRewardedVideoClosed(adUnitId);
            }
        });
    }
}
