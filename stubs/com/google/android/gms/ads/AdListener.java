package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (AdMob): the listener of banner and interstitial ads.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClicked() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
