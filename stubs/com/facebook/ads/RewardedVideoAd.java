package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook Audience Network SDK rewarded video. It shows nothing: a load answers
 * half a second later on the calling thread's looper, loaded unless a test set failLoad; a show logs the impression,
 * then the reward (unless a test set skipReward) and the close.
 */
public class RewardedVideoAd implements Ad {
    /**
     * A load answers after this long, as over a network.
     */
    private static final long LOAD_MILLIS = 500;
    public static boolean failLoad;
    public static boolean skipReward;
    private RewardedVideoAdListener listener;

    /**
     * Placement id and context are ignored; every ad behaves alike.
     */
    public RewardedVideoAd(Context context, String placementId) {
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final RewardedVideoAdListener l = listener;
        final boolean fail = failLoad;
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    l.onError(RewardedVideoAd.this, AdError.NO_FILL);
                } else {
                    l.onAdLoaded(RewardedVideoAd.this);
                }
            }
        }, LOAD_MILLIS);
    }

    public boolean show() {
        final RewardedVideoAdListener l = listener;
        final boolean skip = skipReward;
        new Handler(Looper.myLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onLoggingImpression(RewardedVideoAd.this);
                if (!skip) {
                    l.onRewardedVideoCompleted();
                }
                l.onRewardedVideoClosed();
            }
        });
        return true;
    }
}
