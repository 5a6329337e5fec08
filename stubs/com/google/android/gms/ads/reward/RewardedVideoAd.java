/*
 * Imitates an AdMob rewarded video with no ad, and show() plays its callbacks even with nothing
 * loaded, unlike AdMob. The reward item has no type or amount, unlike AdMob's RewardItem.
 */
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

/**
 * Stand-in for the Google Mobile Ads SDK (AdMob) rewarded video; behaviour: see MobileAds.
 */
public class RewardedVideoAd {
    /**
     * A load answers after this long, as over a network.
     */
    private static final long LOAD_MILLIS = 500;
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        final RewardedVideoAdListener l = listener;
        final boolean fail = MobileAds.failLoad;
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    l.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                } else {
                    l.onRewardedVideoAdLoaded();
                }
            }
        }, LOAD_MILLIS);
    }

    public void show() {
        final RewardedVideoAdListener l = listener;
        final boolean skip = MobileAds.skipReward;
        new Handler(Looper.myLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onRewardedVideoAdOpened();
                l.onRewardedVideoStarted();
                if (!skip) {
                    l.onRewardedVideoCompleted();
                    l.onRewarded(new RewardItem() {
                    });
                }
                l.onRewardedVideoAdClosed();
            }
        });
    }
}
