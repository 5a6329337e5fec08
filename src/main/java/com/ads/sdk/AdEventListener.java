package com.ads.sdk;

/**
 * What an interstitial or banner tells its caller: loaded (onAdLoaded), load or show failed
 * (onAdFailed), a shown ad closed (onAdClosed). Each does nothing unless overridden.
 */
public class AdEventListener {
    /**
     * Each callback is empty here, so a subclass overrides only the events it needs.
     */
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailed() {
    }
}
