/*
 * Converts IronSource rewarded-video events into AdController notifications for one request.
 * IronSource reports availability rather than a load result, so availability turning on is treated
 * as a load and cancels any pending failure timer. Availability turning off posts a task on the
 * controller's handler that reports a load failure after 15 seconds. The task is created once and
 * kept on the controller, so later posts reuse the same Runnable, and show failures reach the
 * controller's ShowCallback before the request is closed.
 */
package ads.listeners;

import app.core.ads.listeners.AdController;
import app.core.ads.listeners.AdController.AdRequestHolder;
import app.core.ads.mediation.request.IronSourceRequestInfo;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import static app.core.ads.listeners.AdController.notifyClicked;
import static app.core.ads.listeners.AdController.notifyClosed;
import static app.core.ads.listeners.AdController.notifyLoadFailed;
import static app.core.ads.listeners.AdController.notifyLoaded;
import static app.core.ads.listeners.AdController.notifyRewarded;
import static app.core.ads.listeners.AdController.notifyShown;

public class IronSourceRewardListener implements RewardedVideoListener {

    private final AdRequestHolder adHolder;

    public IronSourceRewardListener(AdRequestHolder adHolder) {
        this.adHolder = adHolder;
    }

    @Override
    public void onRewardedVideoAdOpened() {
        // This method is called when the video ad view has opened.
        notifyShown(adHolder.controller, adHolder.getAdRequestId());
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // This method is invoked when the video overlay is dismissed.
        notifyClosed(adHolder.controller, adHolder.getAdRequestId());
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        if (available) {
            IronSourceRequestInfo requestInfo = new IronSourceRequestInfo();
            requestInfo.adRequestId = adHolder.getAdRequestId();
            notifyLoaded(adHolder.controller, adHolder.getAdRequestId(), requestInfo);
            // Handler.removeCallbacks drops every queued posting of this Runnable, so a video that
            // becomes available inside the 15 s window is not also reported as failed.
            adHolder.controller.handler.removeCallbacks(adHolder.controller.loadFailureTask);
        } else {
            // Report a load failure if no video becomes available within 15 seconds
            if (adHolder.controller.loadFailureTask == null) {
                // Cached on the controller so removeCallbacks can match the same Runnable instance
                // later.
                adHolder.controller.loadFailureTask = new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the handler's thread after the delay, using the holder captured
                        // by the anonymous class.
                        notifyLoadFailed(adHolder.controller);
                    }
                };
            }

            // 15000 ms delay; each unavailable event queues another run of the same task, and one
            // available event cancels all of them.
            adHolder.controller.handler.postDelayed(adHolder.controller.loadFailureTask, 15000L);
        }
    }

    /**
     * Invoked when the video ad starts playing.
     */
    @Override
    public void onRewardedVideoAdStarted() {
    }

    /**
     * Invoked when the video ad finishes plating.
     */
    @Override
    public void onRewardedVideoAdEnded() {
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        // The reward comes only from this callback; the start and end playback callbacks do
        // nothing.
        notifyRewarded(adHolder.controller);
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError error) {
        // Read into a local once so the null check and the call use the same value.
        AdController.ShowCallback showCallback = adHolder.controller.showCallback;
        if (showCallback != null) {
            showCallback.onShowFailed();
        }
        // A failed show still closes the request, after the show-failure callback.
        notifyClosed(adHolder.controller, adHolder.getAdRequestId());
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {
        // This method is called when the video ad is clicked.
        notifyClicked(adHolder.controller, adHolder.getAdRequestId());
    }
}
