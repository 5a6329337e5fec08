/*
 * Forwards AppLovin MAX rewarded-ad events for one request to AdController notifications. Unlike
 * MaxAdEventListener, shown comes from onRewardedVideoStarted instead of onAdDisplayed, and the
 * reward comes only from onUserRewarded, so hiding the ad reports a close alone. Display failures
 * call the optional ShowCallback and then close the request.
 */
package ads.listeners;

import app.core.ads.listeners.AdController;
import app.core.ads.listeners.AdController.AdRequestHolder;
import app.core.ads.mediation.request.MaxRequestInfo;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import static app.core.ads.listeners.AdController.notifyClicked;
import static app.core.ads.listeners.AdController.notifyClosed;
import static app.core.ads.listeners.AdController.notifyLoadFailed;
import static app.core.ads.listeners.AdController.notifyLoaded;
import static app.core.ads.listeners.AdController.notifyRewarded;
import static app.core.ads.listeners.AdController.notifyShown;

public class MaxRewardedListener implements MaxRewardedAdListener {
    private final AdRequestHolder adHolder;

    public MaxRewardedListener(AdRequestHolder adHolder) {
        this.adHolder = adHolder;
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        MaxRequestInfo requestInfo = new MaxRequestInfo();
        // The request id is carried on the info and also passed, as for the MAX full-screen
        // listener.
        requestInfo.adRequestId = adHolder.getAdRequestId();
        notifyLoaded(adHolder.controller, adHolder.getAdRequestId(), requestInfo);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, int errorCode) {
        notifyLoadFailed(adHolder.controller);
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, int errorCode) {
        AdController.ShowCallback showCallback = adHolder.controller.showCallback;
        if (showCallback != null) {
            showCallback.onShowFailed();
        }
        notifyClosed(adHolder.controller, adHolder.getAdRequestId());
    }

    /**
     * Does nothing; shown is reported from onRewardedVideoStarted, so an ad that displays but
     * never starts its video is not reported as shown.
     */
    @Override
    public void onAdDisplayed(MaxAd maxAd) {
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        // No reward here: a user who closes before onUserRewarded gets a close with no reward.
        notifyClosed(adHolder.controller, adHolder.getAdRequestId());
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        notifyClicked(adHolder.controller, adHolder.getAdRequestId());
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        notifyShown(adHolder.controller, adHolder.getAdRequestId());
    }

    /**
     * Completion alone does not reward; onUserRewarded does.
     */
    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        // The amount and label in MaxReward are not read.
        notifyRewarded(adHolder.controller);
    }
}
