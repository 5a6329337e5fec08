package app.rewardads

import android.content.Context
import android.net.ConnectivityManager
import adsdk.config.ConfigManager
import com.ads.sdk.abtest.ABTestManager
import com.ads.sdk.listeners.RewardAd
import com.ads.sdk.listeners.RewardAd.RewardAdCallback
import com.ads.sdk.manager.AdManager
import com.renmevo.trivia.quiz.UnityPlayerActivity

/**
 * Turns reward ad callbacks into "103:" results for Unity, using rewardResultSent so each show
 * yields at most one result.
 */
class RewardAdListener : RewardAdCallback {
    override fun onRewarded() {
        InterstitialAdManager.rewardGranted = false
        // rewardResultSent false means no result has been sent for the current show yet; setting
        // it true stops a second report.
        if (!InterstitialAdManager.rewardResultSent) {
            InterstitialAdManager.sendRewardResult(true)
            InterstitialAdManager.rewardResultSent = true
        }
    }

    override fun onAdClosed() {
        // Preloads the next reward ad as soon as one is closed, so a later request finds it
        // ready.
        if (!RewardAd.getRewardAdInstance().isReady) {
            RewardAd.getRewardAdInstance().load()
        }

        if (!InterstitialAdManager.rewardResultSent) {
            // Posted rather than sent directly, so the failure report runs after this callback
            // returns.
            InterstitialAdManager.mainHandler.post(RewardAdCloseTask)
            InterstitialAdManager.rewardResultSent = true
        }

        // A pending reward here still reports failure and marks the show as answered.
        if (InterstitialAdManager.rewardGranted) {
            InterstitialAdManager.sendRewardResult(false)
            InterstitialAdManager.rewardResultSent = true
        }

        InterstitialAdManager.rewardGranted = false
    }

    override fun onAdRequest() {
        // When the ad is not ready but the network is up, a reload replaces the failure result;
        // the caller hears nothing until a later callback.
        if (!RewardAd.getRewardAdInstance().isReady) {
            var isConnected = false
            val activity = UnityPlayerActivity.instance
            if (activity != null) {
                try {
                    val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    isConnected = (cm.activeNetworkInfo?.isConnected == true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // With a connection, retry loading instead of reporting failure
            if (isConnected) {
                InterstitialAdManager.rewardAd?.load()
                return
            }
        }

        // Reached when the ad was ready, or when there was no connection or no activity.
        InterstitialAdManager.sendRewardResult(false)
    }

    override fun onAdReset() {
    }

    override fun onAdError() {
        InterstitialAdManager.rewardGranted = false
        // Marks the show as answered so later reward/close callbacks do not report again.
        InterstitialAdManager.rewardResultSent = true
        InterstitialAdManager.adShowing = false
        InterstitialAdManager.sendRewardResult(false)

        val config = ABTestManager.getInstance(UnityPlayerActivity.instance)
        // Throws NumberFormatException if the stored value is not an integer, after the failure
        // result has already been sent.
        val adId = config.getString(ConfigManager.INFO_REWARD, "reward_virtual_id").toInt()
        AdManager.getInstance().storage.clearAd(adId)
    }

    override fun onAdOpened() {
        // Opens a new show; the next reward or close callback will report its result.
        InterstitialAdManager.adShowing = true
        InterstitialAdManager.rewardResultSent = false
    }

    override fun onAdResult(success: Boolean) {
        // Only acts while the loading dialog is up; closes both the dialog and the ad.
        if (LoadingDialogFragment.INSTANCE.isAdded) {
            InterstitialAdManager.adShowing = true
            LoadingDialogFragment.INSTANCE.dismiss()
            InterstitialAdManager.rewardAd?.dismiss()
        }
    }

    private object RewardAdCloseTask : Runnable {
        override fun run() {
            InterstitialAdManager.sendRewardResult(false)
        }
    }
}
