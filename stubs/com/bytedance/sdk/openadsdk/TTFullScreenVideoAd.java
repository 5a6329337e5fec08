package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Bytedance Pangle SDK: a loaded full-screen video. It keeps the interaction
 * listener set on it, so show, click, completion and close can be fired.
 */
public class TTFullScreenVideoAd {
    public FullScreenVideoAdInteractionListener listener;

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
