package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Unity Ads SDK. It shows nothing: once initialized every placement is ready,
 * unless a test set failLoad (then initializing reports an error half a second later on the
 * calling thread's looper); a show starts, then finishes COMPLETED, or SKIPPED when a test set
 * skipReward, or ERROR when a test set failShow.
 */
public class UnityAds {
    /**
     * A load answers after this long, as over a network.
     */
    private static final long LOAD_MILLIS = 500;
    public static boolean failLoad;
    public static boolean skipReward;
    public static boolean failShow;
    private static IUnityAdsListener listener;
    private static boolean ready;

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, SHOW_ERROR, INTERNAL_ERROR
    }

    public static void initialize(Activity activity, String gameId, final IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
        ready = !failLoad;
        if (!ready) {
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    unityAdsListener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "no ads");
                }
            }, LOAD_MILLIS);
        }
    }

    /**
     * Ignores placementId, so all placements are ready together in this stub; the real SDK tracks
     * readiness per placement.
     */
    public static boolean isReady(String placementId) {
        return ready;
    }

    public static void show(Activity activity, final String placementId) {
        final IUnityAdsListener l = listener;
        final FinishState state = failShow ? FinishState.ERROR : skipReward ? FinishState.SKIPPED : FinishState.COMPLETED;
        new Handler(Looper.myLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (state != FinishState.ERROR) {
                    l.onUnityAdsStart(placementId);
                }
                l.onUnityAdsFinish(placementId, state);
            }
        });
    }
}
