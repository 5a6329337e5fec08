package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

/**
 * Stand-in for the AppLovin SDK rewarded ("incentivized") interstitial; behaviour: see
 * AppLovinSdk.
 */
public class AppLovinIncentivizedInterstitial {
    /**
     * A load answers after this long, as over a network.
     */
    private static final long LOAD_MILLIS = 500;
    private final AppLovinAd ad = new AppLovinAd() {
    };

    /**
     * Both arguments are ignored in this stub, so every zone behaves alike, unlike AppLovin, which
     * ties the interstitial to the zone and SDK instance it is given.
     */
    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(final AppLovinAdLoadListener listener) {
        final boolean fail = AppLovinSdk.failLoad;
        AppLovinSdk.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    listener.failedToReceiveAd(204);
                } else {
                    listener.adReceived(ad);
                }
            }
        }, LOAD_MILLIS);
    }

    public void show(Context context, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener) {
        final boolean skip = AppLovinSdk.skipReward;
        AppLovinSdk.post(new Runnable() {
            @Override
            public void run() {
                playbackListener.videoPlaybackBegan(ad);
                if (skip) {
                    rewardListener.userDeclinedToViewAd(ad);
                    playbackListener.videoPlaybackEnded(ad, 10, false);
                } else {
                    rewardListener.userRewardVerified(ad, new HashMap());
                    playbackListener.videoPlaybackEnded(ad, 100, true);
                }
            }
        });
    }
}
