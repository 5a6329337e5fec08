package com.ads.sdk.interstitial;

import android.app.Activity;

import app.core.ads.listeners.AdController;
import app.core.ads.mediation.request.AdInstance;

import com.ads.sdk.AdEventListener;
import com.ads.sdk.manager.AdManager;

import adsdk.AdSdk;

/**
 * An interstitial of the game-ad SDK. Its listener hears onAdLoaded when an ad is loaded,
 * onAdFailed when a load or a show fails and onAdClosed when a shown ad is closed.
 */
public class InterstitialAd implements AdController.Listener {
    /**
     * Holds the ad id this interstitial loads and shows under.
     */
    public final AdController controller;
    private Activity activity;
    /**
     * Called without a null check, so set it before load or show.
     */
    private AdEventListener listener;

    public InterstitialAd(int adId) {
        controller = new AdController(adId, AdController.Kind.INTERSTITIAL, this);
    }

    /**
     * The ad config has no switch for interstitials: they are always on.
     */
    public boolean isEnabled() {
        // Always true; nothing in the config can turn interstitials off.
        return true;
    }

    /**
     * True once the game-ad SDK has started.
     */
    public boolean isInitialized() {
        return AdSdk.isStarted();
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public AdEventListener getListener() {
        return listener;
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    public int getAdId() {
        return controller.adId;
    }

    public void load() {
        // Uses the Activity last set, which may still be null.
        controller.load(activity);
    }

    /**
     * Shows the loaded ad, if one is kept; true when its show has started.
     */
    public boolean show() {
        // The ad is looked up in AdManager's storage under the controller's id, not held here.
        Object ad = AdManager.getInstance().getAd(controller.adId);
        if (ad == null) {
            return false;
        }
        ((AdInstance) ad).show();
        return true;
    }

    @Override
    public void onLoaded() {
        // Every listener call below needs setListener to have run first.
        listener.onAdLoaded();
    }

    @Override
    public void onLoadFailed() {
        listener.onAdFailed();
    }

    @Override
    public void onOpened() {
    }

    @Override
    public void onRewarded() {
    }

    @Override
    public void onClosed() {
        listener.onAdClosed();
    }

    @Override
    public void onShowFailed() {
        // A failed show reaches the listener as onAdFailed, the same as a failed load.
        listener.onAdFailed();
    }
}
