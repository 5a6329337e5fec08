package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Bytedance Pangle SDK: a loaded reward video. It keeps the interaction listener
 * set on it, so show, click, completion, reward and close can be fired.
 */
public class TTRewardVideoAd {
    public RewardAdInteractionListener listener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
