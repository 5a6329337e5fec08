package app.core.ads.mediation.request;

import app.core.ads.listeners.AdController;

/**
 * One loaded ad of one request, kept by its controller until it is shown and closed.
 */
public class AdInstance {
    public final AdController controller;
    public final String requestId;
    public final AdRequestInfo requestInfo;

    public AdInstance(AdController controller, String requestId, AdRequestInfo requestInfo) {
        this.controller = controller;
        this.requestId = requestId;
        this.requestInfo = requestInfo;
    }

    /**
     * Shows this ad through the controller that loaded it.
     */
    public void show() {
        // The controller that loaded this ad is the one that shows it.
        controller.show(this);
    }

    public void onOpened() {
        controller.listener.onOpened();
    }

    public void onClosed() {
        // The ad leaves its controller before the listener hears that it closed.
        controller.dropAd(this);
        controller.listener.onClosed();
    }
}
