package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (AdMob): an ad request, which carries nothing here.
 */
public class AdRequest {
    /** The code AdMob gives a load that found no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
