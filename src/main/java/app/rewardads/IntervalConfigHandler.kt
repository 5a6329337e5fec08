/*
 * Copies a config event's seconds and count into the show interval and popup minimum, then starts
 * an interstitial load.
 */
package app.rewardads

import com.ads.sdk.AdConfigEvent
import com.ads.sdk.AdConfigReporter

object IntervalConfigHandler : AdConfigReporter {
    override fun onConfigLoaded(config: AdConfigEvent) {
        InterstitialAdManager.showIntervalSeconds = config.seconds
        InterstitialAdManager.popupMinCount = config.count
        InterstitialAdManager.loadInterstitial()
    }
}
