package com.bytedance.sdk.openadsdk;

import android.view.View;

/**
 * Stand-in for the Bytedance Pangle SDK: a loaded splash ad. It keeps the interaction listener set
 * on it, so show, click, skip and time-over can be fired.
 */
public class TTSplashAd {
    public AdInteractionListener listener;

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
