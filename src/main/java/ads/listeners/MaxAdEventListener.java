/*
 * Forwards AppLovin MAX full-screen ad events for one request to AdController notifications. Loads
 * copy the request id into a MaxRequestInfo, display and hide map to shown and closed, and a
 * display failure first alerts the controller's optional ShowCallback. Hiding reports a reward and
 * then a close, so every ad displayed and dismissed through this listener counts as rewarded.
 */
package ads.listeners;

import app.core.ads.listeners.AdController;
import app.core.ads.listeners.AdController.AdRequestHolder;
import app.core.ads.mediation.request.MaxRequestInfo;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

import static app.core.ads.listeners.AdController.notifyClicked;
import static app.core.ads.listeners.AdController.notifyClosed;
import static app.core.ads.listeners.AdController.notifyLoadFailed;
import static app.core.ads.listeners.AdController.notifyLoaded;
import static app.core.ads.listeners.AdController.notifyRewarded;
import static app.core.ads.listeners.AdController.notifyShown;

public class MaxAdEventListener implements MaxAdListener {
    private final AdRequestHolder adHolder;

    public MaxAdEventListener(AdRequestHolder adHolder) {
        this.adHolder = adHolder;
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        MaxRequestInfo requestInfo = new MaxRequestInfo();
        requestInfo.adRequestId = adHolder.getAdRequestId();
        notifyLoaded(adHolder.controller, adHolder.getAdRequestId(), requestInfo);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, int errorCode) {
        // Neither adUnitId nor errorCode is passed on.
        notifyLoadFailed(adHolder.controller);
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, int errorCode) {
        // Read once into a local; the callback is optional and skipped when null.
        AdController.ShowCallback showCallback = adHolder.controller.showCallback;
        if (showCallback != null) {
            showCallback.onShowFailed();
        }
        // A failed display ends in a close, as a dismissed ad does, but without the reward that
        // onAdHidden reports.
        notifyClosed(adHolder.controller, adHolder.getAdRequestId());
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        notifyShown(adHolder.controller, adHolder.getAdRequestId());
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        // Reward before close, the same order as the AdMob AdListener close handler.
        notifyRewarded(adHolder.controller);
        notifyClosed(adHolder.controller, adHolder.getAdRequestId());
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        notifyClicked(adHolder.controller, adHolder.getAdRequestId());
    }
}
