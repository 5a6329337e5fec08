package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Bytedance Pangle SDK: the ad loader. Every load answers at once through the
 * listener it was given: one ad, or onError with {@link #errorCode}/{@link #errorMsg} when a test
 * sets the message; a splash load answers onTimeout when a test sets {@link #splashTimeout}.
 */
public class TTAdNative {

    /**
     * When set, every load fails with this code and message.
     */
    public static int errorCode;
    public static String errorMsg;
    public static boolean splashTimeout;

    public final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * The AdSlot is ignored in this stub, so its code id selects nothing, unlike Pangle, which
     * loads the ad configured for that code id; this holds for every load method here.
     */
    public void loadBannerAd(AdSlot adSlot, BannerAdListener listener) {
        if (errorMsg != null) {
            listener.onError(errorCode, errorMsg);
        } else {
            listener.onBannerAdLoad(new TTBannerAd());
        }
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpress(listener);
    }

    public void loadInteractionAd(AdSlot adSlot, InteractionAdListener listener) {
        if (errorMsg != null) {
            listener.onError(errorCode, errorMsg);
        } else {
            listener.onInteractionAdLoad(new TTInteractionAd());
        }
    }

    public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpress(listener);
    }

    private void loadExpress(NativeExpressAdListener listener) {
        if (errorMsg != null) {
            listener.onError(errorCode, errorMsg);
        } else {
            List<TTNativeExpressAd> ads = new ArrayList<>();
            ads.add(new TTNativeExpressAd());
            listener.onNativeExpressAdLoad(ads);
        }
    }

    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        if (errorMsg != null) {
            listener.onError(errorCode, errorMsg);
        } else {
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
            listener.onFullScreenVideoCached();
        }
    }

    public void loadNativeAd(AdSlot adSlot, NativeAdListener listener) {
        if (errorMsg != null) {
            listener.onError(errorCode, errorMsg);
        } else {
            listener.onNativeAdLoad(Collections.singletonList(new TTNativeAd()));
        }
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        if (errorMsg != null) {
            listener.onError(errorCode, errorMsg);
        } else {
            listener.onRewardVideoAdLoad(new TTRewardVideoAd());
            listener.onRewardVideoCached();
        }
    }

    /**
     * The timeout argument is ignored in this stub: onTimeout comes only from splashTimeout,
     * whereas Pangle calls it when the splash load takes longer than the given milliseconds.
     */
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        if (splashTimeout) {
            listener.onTimeout();
        } else if (errorMsg != null) {
            listener.onError(errorCode, errorMsg);
        } else {
            listener.onSplashAdLoad(new TTSplashAd());
        }
    }

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface InteractionAdListener {
        void onError(int code, String message);

        void onInteractionAdLoad(TTInteractionAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
