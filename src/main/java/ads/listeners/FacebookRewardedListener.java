/*
 * Relays Facebook Audience Network rewarded-video callbacks for one request to AdController
 * notifications. The impression log is what marks the ad as shown, and completion both records the
 * reward time in RewardTimeStore and reports the reward. Every SDK error goes through onError and
 * is reported as a load failure.
 */
package ads.listeners;

import app.core.ads.listeners.AdController.AdRequestHolder;
import app.core.ads.mediation.request.FacebookRequestInfo;
import app.core.ads.util.RewardTimeStore;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAdListener;

import static app.core.ads.listeners.AdController.notifyClicked;
import static app.core.ads.listeners.AdController.notifyClosed;
import static app.core.ads.listeners.AdController.notifyLoadFailed;
import static app.core.ads.listeners.AdController.notifyLoaded;
import static app.core.ads.listeners.AdController.notifyRewarded;
import static app.core.ads.listeners.AdController.notifyShown;

public class FacebookRewardedListener implements RewardedVideoAdListener {
    private final AdRequestHolder adHolder;

    public FacebookRewardedListener(AdRequestHolder adHolder) {
        this.adHolder = adHolder;
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // The impression callback, not an open event, marks the ad as shown.
        notifyShown(adHolder.controller, adHolder.getAdRequestId());
    }

    @Override
    public void onRewardedVideoCompleted() {
        // Stores the current time in epoch milliseconds before the reward notification is sent.
        RewardTimeStore.setLastRewardTime(System.currentTimeMillis());
        notifyRewarded(adHolder.controller);
    }

    @Override
    public void onRewardedVideoClosed() {
        notifyClosed(adHolder.controller, adHolder.getAdRequestId());
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // onError takes any Ad error, so a failure after loading is also reported here as a load
        // failure.
        notifyLoadFailed(adHolder.controller);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        FacebookRequestInfo requestInfo = new FacebookRequestInfo();
        // An empty FacebookRequestInfo; unlike the MAX path, the request id is not copied onto it.
        notifyLoaded(adHolder.controller, adHolder.getAdRequestId(), requestInfo);
    }

    @Override
    public void onAdClicked(Ad ad) {
        notifyClicked(adHolder.controller, adHolder.getAdRequestId());
    }
}
