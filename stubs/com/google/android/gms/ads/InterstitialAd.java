/*
 * Imitates an AdMob interstitial with no ad and no network, and show() plays opened and closed
 * even when no load has succeeded, unlike AdMob, which shows nothing then.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK (AdMob) interstitial; behaviour: see MobileAds.
 */
public class InterstitialAd {
    /**
     * A load answers after this long, as over a network.
     */
    private static final long LOAD_MILLIS = 500;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        final AdListener listener = adListener;
        final boolean fail = MobileAds.failLoad;
        MobileAds.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                } else {
                    listener.onAdLoaded();
                }
            }
        }, LOAD_MILLIS);
    }

    public void show() {
        final AdListener listener = adListener;
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdOpened();
                listener.onAdClosed();
            }
        });
    }
}
