package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AppLovin MAX SDK rewarded ad, one per ad unit; behaviour: see AppLovinSdk.
 */
public class MaxRewardedAd {
    /**
     * A load answers after this long, as over a network.
     */
    private static final long LOAD_MILLIS = 500;
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();
    private final String adUnitId;
    private final MaxAd ad = new MaxAd() {
    };
    private MaxRewardedAdListener listener;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The activity is ignored in this stub, unlike MAX, which uses it to show the rewarded ad.
     */
    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd rewardedAd = instances.get(adUnitId);
        if (rewardedAd == null) {
            rewardedAd = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, rewardedAd);
        }
        return rewardedAd;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final MaxRewardedAdListener l = listener;
        final boolean fail = AppLovinSdk.failLoad;
        AppLovinSdk.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    l.onAdLoadFailed(adUnitId, 204);
                } else {
                    l.onAdLoaded(ad);
                }
            }
        }, LOAD_MILLIS);
    }

    public void showAd() {
        final MaxRewardedAdListener l = listener;
        final boolean fail = AppLovinSdk.failShow;
        final boolean skip = AppLovinSdk.skipReward;
        AppLovinSdk.post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    l.onAdDisplayFailed(ad, -23);
                    return;
                }
                l.onAdDisplayed(ad);
                l.onRewardedVideoStarted(ad);
                if (!skip) {
                    l.onRewardedVideoCompleted(ad);
                    l.onUserRewarded(ad, new MaxReward() {
                    });
                }
                l.onAdHidden(ad);
            }
        });
    }
}
