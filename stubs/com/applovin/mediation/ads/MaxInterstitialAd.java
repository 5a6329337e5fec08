package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for the AppLovin MAX SDK interstitial; behaviour: see AppLovinSdk.
 */
public class MaxInterstitialAd {
    /**
     * A load answers after this long, as over a network.
     */
    private static final long LOAD_MILLIS = 500;
    private final String adUnitId;
    private final MaxAd ad = new MaxAd() {
    };
    private MaxAdListener listener;

    /**
     * The activity is ignored in this stub, unlike MAX, which shows the interstitial over the
     * activity it is given.
     */
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final MaxAdListener l = listener;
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
        final MaxAdListener l = listener;
        final boolean fail = AppLovinSdk.failShow;
        AppLovinSdk.post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    l.onAdDisplayFailed(ad, -23);
                } else {
                    l.onAdDisplayed(ad);
                    l.onAdHidden(ad);
                }
            }
        });
    }
}
