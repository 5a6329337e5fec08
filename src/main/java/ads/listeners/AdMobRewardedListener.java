/*
 * Handles AdMob rewarded-video callbacks, keeping per-showing state in two controller flags,
 * videoOpened and awaitingReward. Opening or starting the video sets both flags once and tells the
 * matching AdInstance it opened. onRewarded clears awaitingReward and reports the reward. Closing
 * resets videoOpened and, if the reward never arrived, reports a skip to AdManager, so the order
 * open, reward, close is what separates a skip from a full view.
 */
package ads.listeners;

import app.core.ads.listeners.AdController.AdRequestHolder;
import com.ads.sdk.manager.AdManager;
import app.core.ads.mediation.request.AdInstance;
import app.core.ads.mediation.request.AdMobRequestInfo;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import static app.core.ads.listeners.AdController.notifyClicked;
import static app.core.ads.listeners.AdController.notifyLoadFailed;
import static app.core.ads.listeners.AdController.notifyLoaded;
import static app.core.ads.listeners.AdController.notifyRewarded;

public class AdMobRewardedListener implements RewardedVideoAdListener {
    private final AdRequestHolder adHolder;

    public AdMobRewardedListener(AdRequestHolder adHolder) {
        this.adHolder = adHolder;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        AdMobRequestInfo requestInfo = new AdMobRequestInfo();
        notifyLoaded(adHolder.controller, adHolder.getAdRequestId(), requestInfo);
    }

    @Override
    public void onRewardedVideoAdOpened() {
        // Opened and started can both arrive; videoOpened makes the open handling run once per
        // showing.
        if (!adHolder.controller.videoOpened) {
            // Set before the reward can arrive; onRewarded clears it and onRewardedVideoAdClosed
            // reads it.
            adHolder.controller.awaitingReward = true;
            // The instance is looked up by request id; when none matches, no open notification is
            // sent but the flags are still set.
            AdInstance adInstance = adHolder.controller.findAdInstance(adHolder.getAdRequestId());
            if (adInstance != null) adInstance.onOpened();
            adHolder.controller.videoOpened = true;
        }
    }

    @Override
    public void onRewardedVideoStarted() {
        // Same guarded block as onRewardedVideoAdOpened, so whichever of the two arrives first
        // does the work and the other does nothing.
        if (!adHolder.controller.videoOpened) {
            adHolder.controller.awaitingReward = true;
            AdInstance adInstance = adHolder.controller.findAdInstance(adHolder.getAdRequestId());
            if (adInstance != null) adInstance.onOpened();
            adHolder.controller.videoOpened = true;
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Reset first so the next showing on this controller runs the open handling again.
        adHolder.controller.videoOpened = false;
        AdInstance adInstance = adHolder.controller.findAdInstance(adHolder.getAdRequestId());
        if (adInstance != null) adInstance.onClosed();

        // Still set when the ad was closed before the reward was granted
        if (adHolder.controller.awaitingReward) {
            // The skip is reported under the controller's adId, not the request id.
            AdManager.getInstance().onAdSkipped(adHolder.controller.adId);
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Cleared before notifying so the later close does not also report a skip.
        adHolder.controller.awaitingReward = false;
        notifyRewarded(adHolder.controller);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        // Leaving the app is counted as a click on this request.
        notifyClicked(adHolder.controller, adHolder.getAdRequestId());
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        notifyLoadFailed(adHolder.controller);
    }

    /**
     * Completion is not acted on; the reward is reported only through onRewarded.
     */
    @Override
    public void onRewardedVideoCompleted() {
    }
}
