package com.ironsource.mediationsdk.model;

/**
 * Stand-in for the IronSource SDK: the placement a video was shown for.
 */
public class Placement {
    /**
     * Carries no reward name or amount, unlike the SDK's class.
     */
    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }

    @Override
    public String toString() {
        return placementName;
    }
}
