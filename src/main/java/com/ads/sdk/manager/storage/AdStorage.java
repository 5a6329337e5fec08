package com.ads.sdk.manager.storage;

import app.core.ads.mediation.request.AdInstance;

import java.util.HashMap;
import java.util.Map;

/**
 * The loaded ad kept for each ad id, until it is shown or dropped.
 */
public class AdStorage {
    /**
     * At most one ad per id; putAd replaces the one kept.
     */
    private final Map<Integer, AdInstance> ads = new HashMap<>();

    public AdInstance getAd(int adId) {
        return ads.get(adId);
    }

    public void putAd(int adId, AdInstance ad) {
        ads.put(adId, ad);
    }

    /**
     * Drops the ad only while it is still the one kept for the id.
     */
    public void removeAd(int adId, AdInstance ad) {
        // Compared by identity, so removal for an old ad leaves a newer ad under the same id in
        // place.
        if (ads.get(adId) == ad) {
            ads.remove(adId);
        }
    }

    public void clearAd(int adId) {
        // Drops whatever ad is kept for the id, with no check.
        ads.remove(adId);
    }
}
