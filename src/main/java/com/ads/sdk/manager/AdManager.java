package com.ads.sdk.manager;

import com.ads.sdk.manager.storage.AdStorage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the game-ad SDK's loaded ads by ad id, the ids in use and the skipped videos.
 */
public class AdManager {
    private static AdManager instance;
    /**
     * Holds the loaded ads; getAd reads through to it.
     */
    private final AdStorage storage = new AdStorage();
    /**
     * A set, so registering the same id twice keeps one entry.
     */
    private final Set<Integer> registeredAds = new HashSet<>();
    private final Map<Integer, Integer> skipCounts = new HashMap<>();

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public AdStorage getStorage() {
        return storage;
    }

    /**
     * The loaded ad kept for the id, or null when none is.
     */
    public Object getAd(int adId) {
        return storage.getAd(adId);
    }

    public void registerAd(int adId) {
        registeredAds.add(adId);
    }

    public void onAdSkipped(int adId) {
        Integer count = skipCounts.get(adId);
        // The first skip of an id stores 1, and each later skip adds one, so three skips give 3.
        skipCounts.put(adId, count == null ? 1 : count + 1);
    }
}
