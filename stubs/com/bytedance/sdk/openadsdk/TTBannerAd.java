package com.bytedance.sdk.openadsdk;

import android.view.View;

/**
 * Stand-in for the Bytedance Pangle SDK: a loaded banner. It keeps the interaction listener set on
 * it, so show and click can be fired.
 */
public class TTBannerAd {
    public AdInteractionListener listener;

    public void setBannerInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }
}
