/*
 * Routes MoPub rewarded-video events for one request into AdController notifications. Load success
 * wraps the request id in a MoPubRequestInfo, the start of playback counts as shown, and
 * completion counts as rewarded. A playback error is handled as a failed show: the controller's
 * optional ShowCallback hears of it first and the request is then closed, just as on a normal
 * close.
 */
package ads.listeners;

import app.core.ads.listeners.AdController;
import app.core.ads.listeners.AdController.AdRequestHolder;
import app.core.ads.mediation.request.MoPubRequestInfo;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;

import java.util.Set;

import static app.core.ads.listeners.AdController.notifyClicked;
import static app.core.ads.listeners.AdController.notifyClosed;
import static app.core.ads.listeners.AdController.notifyLoadFailed;
import static app.core.ads.listeners.AdController.notifyLoaded;
import static app.core.ads.listeners.AdController.notifyRewarded;
import static app.core.ads.listeners.AdController.notifyShown;

/**
 * Bridges MoPub rewarded-video callbacks to the AdController notifications of one ad request.
 */
public class MoPubRewardListener implements MoPubRewardedVideoListener {
    private final AdRequestHolder adHolder;

    public MoPubRewardListener(AdRequestHolder adHolder) {
        this.adHolder = adHolder;
    }

    @Override
    public void onRewardedVideoLoadSuccess(String adUnitId) {
        MoPubRequestInfo requestInfo = new MoPubRequestInfo();
        // Copies the holder's id so the info and the separate argument name the same request.
        requestInfo.adRequestId = adHolder.getAdRequestId();
        notifyLoaded(adHolder.controller, adHolder.getAdRequestId(), requestInfo);
    }

    @Override
    public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
        // Neither adUnitId nor the MoPub error code reaches the controller.
        notifyLoadFailed(adHolder.controller);
    }

    @Override
    public void onRewardedVideoStarted(String adUnitId) {
        // Shown is tied to playback start, not to an impression event.
        notifyShown(adHolder.controller, adHolder.getAdRequestId());
    }

    @Override
    public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
        // Taken into a local so the null check and the call see one value; with no callback set,
        // only the close is reported.
        AdController.ShowCallback showCallback = adHolder.controller.showCallback;
        if (showCallback != null) {
            showCallback.onShowFailed();
        }
        notifyClosed(adHolder.controller, adHolder.getAdRequestId());
    }

    @Override
    public void onRewardedVideoClicked(String adUnitId) {
        notifyClicked(adHolder.controller, adHolder.getAdRequestId());
    }

    @Override
    public void onRewardedVideoClosed(String adUnitId) {
        // A normal close and a playback error both end in notifyClosed; only the error also calls
        // onShowFailed.
        notifyClosed(adHolder.controller, adHolder.getAdRequestId());
    }

    @Override
    public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
        // Any completion is rewarded; the set of ad unit ids and the MoPubReward details are not
        // inspected.
        notifyRewarded(adHolder.controller);
    }
}
