package com.ads.sdk.listeners;

import android.app.Activity;

import app.core.ads.listeners.AdController;
import app.core.ads.mediation.request.AdInstance;

import adsdk.config.ConfigManager;

import com.ads.sdk.abtest.ABTestManager;
import com.ads.sdk.manager.AdManager;

/**
 * The game-ad SDK's reward video, one for the app. A show asked for while nothing is loaded waits
 * for the next load.
 */
public class RewardAd implements AdController.Listener {
    /**
     * One instance for the whole app; all callers share its waiting show and callback.
     */
    private static RewardAd rewardAdInstance;
    /**
     * Built with ad id 0, which load replaces with the id from the config.
     */
    public final AdController controller = new AdController(0, AdController.Kind.REWARD, this);
    private Activity activity;
    private RewardAdCallback callback;
    /**
     * True from a show asked for with nothing loaded until that load ends or dismiss runs.
     */
    private boolean showWaiting;

    public interface RewardAdCallback {
        /** The reward was earned. */
        void onRewarded();

        /** The video closed. */
        void onAdClosed();

        /** A show was asked for while nothing is loaded; the show waits for a load. */
        void onAdRequest();

        /**
         * Nothing in this class calls it.
         */
        void onAdReset();

        /** The load a show waited for failed, or the show failed. */
        void onAdError();

        /** The video opened. */
        void onAdOpened();

        /** The load a show waited for ended: true when loaded, the show has then started. */
        void onAdResult(boolean success);
    }

    public static synchronized RewardAd getRewardAdInstance() {
        if (rewardAdInstance == null) {
            rewardAdInstance = new RewardAd();
        }
        return rewardAdInstance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(RewardAdCallback callback) {
        this.callback = callback;
    }

    /**
     * True when a video is loaded.
     */
    public boolean isReady() {
        return AdManager.getInstance().getAd(controller.adId) != null;
    }

    public void load() {
        // The reward ad's id is part of the A/B config.
        controller.adId = Integer.parseInt(ABTestManager.getInstance(activity).getString(ConfigManager.INFO_REWARD, "reward_virtual_id"));
        controller.load(activity);
    }

    public void show() {
        Object ad = AdManager.getInstance().getAd(controller.adId);
        if (ad != null) {
            ((AdInstance) ad).show();
        } else {
            // Set before onAdRequest, so a load ending inside that callback still finds the show
            // waiting.
            showWaiting = true;
            // The callback must be set before show, or this line throws.
            callback.onAdRequest();
        }
    }

    /**
     * Gives up the show that waits for a load.
     */
    public void dismiss() {
        // The load still runs; when it ends, no show starts and no result is reported.
        showWaiting = false;
    }

    @Override
    public void onLoaded() {
        if (showWaiting) {
            // Cleared before the show, so a second load cannot start it again.
            showWaiting = false;
            ((AdInstance) AdManager.getInstance().getAd(controller.adId)).show();
            callback.onAdResult(true);
        }
    }

    @Override
    public void onLoadFailed() {
        if (showWaiting) {
            showWaiting = false;
            // The result comes first, then onAdError; callers see both for one failure.
            callback.onAdResult(false);
            callback.onAdError();
        }
    }

    @Override
    public void onOpened() {
        // Open, reward, close and show failure are forwarded whether or not a show was waiting.
        callback.onAdOpened();
    }

    @Override
    public void onRewarded() {
        callback.onRewarded();
    }

    @Override
    public void onClosed() {
        callback.onAdClosed();
    }

    @Override
    public void onShowFailed() {
        callback.onAdError();
    }
}
