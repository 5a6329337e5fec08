/*
 * Runnable that clears InterstitialAdManager.adShowing when run.
 */
package app.rewardads

object ResetFlagTask : Runnable {
    override fun run() {
        InterstitialAdManager.adShowing = false
    }
}
