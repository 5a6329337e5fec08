/*
 * Stores a config event's count as popupMaxCount, then starts an interstitial load.
 */
package app.rewardads

import com.ads.sdk.AdConfigEvent
import com.ads.sdk.AdConfigReporter

object PopupCountConfigHandler : AdConfigReporter {
    override fun onConfigLoaded(config: AdConfigEvent) {
        InterstitialAdManager.popupMaxCount = config.count
        InterstitialAdManager.loadInterstitial()
    }
}
