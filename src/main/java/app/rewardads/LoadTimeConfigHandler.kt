/*
 * Stores a config event's seconds and count as the load timeout and retry limit, then starts an
 * interstitial load.
 */
package app.rewardads

import com.ads.sdk.AdConfigEvent
import com.ads.sdk.AdConfigReporter

object LoadTimeConfigHandler : AdConfigReporter {
    override fun onConfigLoaded(config: AdConfigEvent) {
        InterstitialAdManager.timeoutSeconds = config.seconds
        InterstitialAdManager.maxRetryCount = config.count
        InterstitialAdManager.loadInterstitial()
    }
}
