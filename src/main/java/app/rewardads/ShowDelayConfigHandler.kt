/*
 * Applies a config event's delay and count to the banner refresh period and the minimum level,
 * then tries to start banners for the saved total of completed levels.
 */
package app.rewardads

import app.adsdk.startup.PrefsStore
import com.ads.sdk.AdConfigEvent
import com.ads.sdk.AdConfigReporter

object ShowDelayConfigHandler : AdConfigReporter {
    override fun onConfigLoaded(config: AdConfigEvent) {
        InterstitialAdManager.reloadDelaySeconds = config.delaySeconds.toLong()
        InterstitialAdManager.minDelayCount = config.count

        InterstitialAdManager.scheduleBannerRefresh(PrefsStore.getCompleteTotalLevel())
    }
}
