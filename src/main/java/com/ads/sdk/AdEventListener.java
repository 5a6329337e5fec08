package com.ads.sdk;

/**
 * What an interstitial or banner tells its caller: loaded (onAdStart), load or show failed
 * (onAdFinished), a shown ad closed (onAdLoaded). Each does nothing unless overridden.
 */
public class AdEventListener {
    public void onAdLoaded() {
    }

    public void onAdStart() {
    }

    public void onAdFinished() {
    }
}
