package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the Tencent GDT SDK: the interstitial. A load answers at once through its listener:
 * received, or no ad with {@link #noAD} when a test sets it. The listener is kept, so show, click
 * and close can be fired on it.
 */
public class UnifiedInterstitialAD {

    /**
     * When set, every load answers no ad with this error.
     */
    public static AdError noAD;

    public final Activity activity;
    public final String appId;
    public final String posId;
    public final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Answers inside loadAD, whereas the SDK calls back after fetching.
     */
    public void loadAD() {
        if (noAD != null) {
            listener.onNoAD(noAD);
        } else {
            listener.onADReceive();
        }
    }
}
