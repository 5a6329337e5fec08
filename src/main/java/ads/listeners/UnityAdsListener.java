/*
 * Routes Unity Ads callbacks for one request to AdController notifications, with the finish state
 * deciding the extra step taken before the close. Ready events are ignored, so for loading this
 * listener reports only failures, through onUnityAdsError.
 */
package ads.listeners;

import app.core.ads.listeners.AdController;
import app.core.ads.listeners.AdController.AdRequestHolder;
import com.ads.sdk.manager.AdManager;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import static app.core.ads.listeners.AdController.notifyClosed;
import static app.core.ads.listeners.AdController.notifyLoadFailed;
import static app.core.ads.listeners.AdController.notifyRewarded;
import static app.core.ads.listeners.AdController.notifyShown;

/**
 * Bridges Unity Ads callbacks to the AdController notifications of one ad request.
 */
public class UnityAdsListener implements IUnityAdsListener {
    private final AdRequestHolder adHolder;

    public UnityAdsListener(AdRequestHolder adHolder) {
        this.adHolder = adHolder;
    }

    @Override
    public void onUnityAdsReady(String placementId) {
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        // placementId is not checked, so a start on any placement counts as shown for this
        // request.
        notifyShown(adHolder.controller, adHolder.getAdRequestId());
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
        // At most one of reward, show failure or skip runs per finish state; a state not listed
        // goes straight to the close.
        switch (result) {
            case COMPLETED:
                notifyRewarded(adHolder.controller);
                break;
            case ERROR:
                AdController.ShowCallback showCallback = adHolder.controller.showCallback;
                if (showCallback != null) {
                    showCallback.onShowFailed();
                }
                break;
            case SKIPPED:
                // Reported under the controller's adId, the same AdManager call the AdMob rewarded
                // listener makes when a reward never arrived.
                AdManager.getInstance().onAdSkipped(adHolder.controller.adId);
                break;
        }

        // Runs for every finish state, after the state-specific step.
        notifyClosed(adHolder.controller, adHolder.getAdRequestId());
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        // Any Unity Ads error is reported as a load failure; error and message are not passed on.
        notifyLoadFailed(adHolder.controller);
    }
}
