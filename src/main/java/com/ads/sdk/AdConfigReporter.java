package com.ads.sdk;

/**
 * Receives the ad config when the game-ad SDK has loaded it.
 */
public interface AdConfigReporter {
    /**
     * Called once the SDK's config is loaded.
     */
    void onConfigLoaded(AdConfigEvent config);
}
