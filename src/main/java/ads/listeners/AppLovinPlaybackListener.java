/*
 * Maps AppLovin video playback events for one request to shown and rewarded notifications; loading
 * is reported by AppLovinLoadListener.
 */
package ads.listeners;

import app.core.ads.listeners.AdController.AdRequestHolder;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import static app.core.ads.listeners.AdController.notifyRewarded;
import static app.core.ads.listeners.AdController.notifyShown;

public class AppLovinPlaybackListener implements AppLovinAdVideoPlaybackListener {
    private final AdRequestHolder adHolder;

    public AppLovinPlaybackListener(AdRequestHolder adHolder) {
        this.adHolder = adHolder;
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd appLovinAd) {
        notifyShown(adHolder.controller, adHolder.getAdRequestId());
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
        // Only a fully watched video earns the reward; percentViewed is not read, so a 99% view
        // with fullyWatched false reports nothing.
        if (fullyWatched) {
            notifyRewarded(adHolder.controller);
        }
    }
}
