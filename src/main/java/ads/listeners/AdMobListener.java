/*
 * Translates AdMob AdListener callbacks into AdController notifications for the one request
 * carried by its AdRequestHolder. Each callback passes on the holder's controller and, where the
 * notification takes one, the request id read from the holder at that moment.
 */
package ads.listeners;

import com.google.android.gms.ads.AdListener;

import app.core.ads.listeners.AdController.AdRequestHolder;
import app.core.ads.mediation.request.AdMobRequestInfo;

import static app.core.ads.listeners.AdController.notifyClicked;
import static app.core.ads.listeners.AdController.notifyClosed;
import static app.core.ads.listeners.AdController.notifyLoadFailed;
import static app.core.ads.listeners.AdController.notifyLoaded;
import static app.core.ads.listeners.AdController.notifyRewarded;
import static app.core.ads.listeners.AdController.notifyShown;

public class AdMobListener extends AdListener {
    /**
     * Shared with the caller; getAdRequestId() is called on every event rather than stored in this
     * listener.
     */
    private final AdRequestHolder adHolder;

    public AdMobListener(AdRequestHolder adHolder) {
        super();
        this.adHolder = adHolder;
    }

    @Override
    public void onAdClosed() {
        // Every close is treated as earning the reward: notifyRewarded runs first and notifyClosed
        // second, however long the ad was shown.
        notifyRewarded(adHolder.controller);
        notifyClosed(adHolder.controller, adHolder.getAdRequestId());
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // The error code is dropped; the controller learns only that loading failed.
        notifyLoadFailed(adHolder.controller);
    }

    @Override
    public void onAdClicked() {
        notifyClicked(adHolder.controller, adHolder.getAdRequestId());
    }

    @Override
    public void onAdLoaded() {
        // A new, empty AdMobRequestInfo is built for each load; the request id is not copied onto
        // it, unlike the MAX and IronSource paths.
        AdMobRequestInfo requestInfo = new AdMobRequestInfo();
        notifyLoaded(adHolder.controller, adHolder.getAdRequestId(), requestInfo);
    }

    @Override
    public void onAdOpened() {
        notifyShown(adHolder.controller, adHolder.getAdRequestId());
    }
}
