/*
 * Reports the result of an AppLovin ad load for one request: a received ad becomes notifyLoaded
 * with a MaxRequestInfo carrying the request id, and any failure becomes notifyLoadFailed.
 */
package ads.listeners;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;

import app.core.ads.listeners.AdController.AdRequestHolder;
import app.core.ads.mediation.request.MaxRequestInfo;

import static app.core.ads.listeners.AdController.notifyLoadFailed;
import static app.core.ads.listeners.AdController.notifyLoaded;

public class AppLovinLoadListener implements AppLovinAdLoadListener {
    private final AdRequestHolder adHolder;

    public AppLovinLoadListener(AdRequestHolder adHolder) {
        this.adHolder = adHolder;
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        MaxRequestInfo requestInfo = new MaxRequestInfo();
        // The id is set on the info and also passed as its own argument, as the MAX listeners do.
        requestInfo.adRequestId = adHolder.getAdRequestId();
        notifyLoaded(adHolder.controller, adHolder.getAdRequestId(), requestInfo);
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        // The error code is not passed on.
        notifyLoadFailed(adHolder.controller);
    }
}
