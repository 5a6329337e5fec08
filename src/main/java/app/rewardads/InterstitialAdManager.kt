/*
 * Singleton that holds interstitial, banner and reward ad state and reports results to Unity as
 * coded strings. showAdOrLoading either shows a loaded interstitial or, when online, starts
 * loadInterstitial behind the loading dialog. FullscreenAdListener callbacks then update
 * isAdLoaded and pendingLoad, send the "107:" result, and reload or retry. Banners go through
 * scheduleBannerRefresh, which requests one and posts BannerRefreshTask on mainHandler to refresh
 * it every reloadDelaySeconds. All fields are plain shared vars, also written by RewardAdListener
 * and the config handlers, with no locking.
 */
package app.rewardads

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import app.statistic.StatisticReporter
import com.ads.sdk.AdEventListener
import app.ad.banner.BannerAdManager
import com.ads.sdk.interstitial.InterstitialAd
import com.ads.sdk.listeners.RewardAd
import com.ads.sdk.manager.AdManager
import com.renmevo.trivia.quiz.UnityPlayerActivity
import com.renmevo.trivia.quiz.unityevent.UnityEventHandler

object InterstitialAdManager {
    var bannerListener: AdEventListener? = null
    var rewardAd: RewardAd? = null
    var interstitialAd: InterstitialAd? = null
    var backupInterstitialAd: InterstitialAd? = null
    /**
     * Main-looper handler that runs the banner refresh loop and RewardAdListener's close task.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    var adsEnabled = true
    var loadIntervalSeconds = 45L
    var lastCloseTime: Long = 0
    var isAdLoaded = false
    var showIntervalSeconds = 45L
    var lastShowMillis: Long = 0
    var adShowing = false
    var rewardGranted = false
    /**
     * Starts true, so reward callbacks send no result until RewardAdListener.onAdOpened clears it
     * for a new show.
     */
    var rewardResultSent = true
    var popupMaxCount = 5
    var popupMinCount = 5
    var bannerAd: BannerAdManager? = null
    var reloadDelaySeconds = 45L
    var minDelayCount = 15
    var bannerBusy = false
    /**
     * True only while the loading dialog waits on a load begun by showAdOrLoading; onAdLoaded and
     * onAdFailed check it to decide whether to answer that wait.
     */
    var pendingLoad = false
    /**
     * Counts load failures in a row and is shared by every FullscreenAdListener, since each
     * loadInterstitial call creates a new one.
     */
    var loadRetryCount = 0
    var adDismissed = false
    var timeoutSeconds = 45L
    var maxRetryCount = 5
    var lastRequestTime = 0L
    var bannerRefreshTask: Runnable? = null
    /**
     * Set after a successful show so that onAdClosed sends one success result for it; onAdFailed
     * clears it.
     */
    var interstitialResultPending = false
    var fallbackInterstitialAd: InterstitialAd? = null

    fun sendRewardResult(success: Boolean) {
        // Sends "103:1" for a granted reward and "103:0" otherwise.
        UnityEventHandler.sendResponseToUnity("103:${if (success) 1 else 0}")
    }

    fun loadInterstitial() {
        // Without an ad object nothing is loaded, and no callback or result follows.
        val ad = interstitialAd
        if (ad == null) {
            return
        }

        val listener: AdEventListener = FullscreenAdListener()
        // Requires the Unity activity instance; the !! throws if it is unset.
        val activity = UnityPlayerActivity.instance!!

        if (!ad.isEnabled) {
            // A disabled ad is reported as failed at once, which runs the retry logic in
            // FullscreenAdListener.
            listener.onAdFailed()
            return
        }

        // An ad that is enabled but not initialized is left alone, with no callback.
        if (ad.isInitialized) {
            ad.activity = activity
            ad.listener = listener
            // In this branch the activity and listener are always rebound, and the id is
            // registered either way; a load is requested only when AdManager holds nothing under
            // this id.
            if (AdManager.getInstance().getAd(ad.adId) == null) {
                ad.load()
            }
            AdManager.getInstance().registerAd(ad.adId)
        }
    }

    fun scheduleBannerRefresh(currentLevel: Int) {
        if (bannerAd == null) return
        if (bannerBusy) return
        // Banners start only once the level count reaches the configured minimum
        if (currentLevel < minDelayCount) return
        // One listener is created lazily and reused for every later banner request.
        if (bannerListener == null) {
            bannerListener = BannerAdListener()
        }
        bannerAd!!.requestAd(bannerListener!!)

        if (bannerRefreshTask == null) {
            bannerRefreshTask = BannerRefreshTask
        }

        // Removing before posting keeps at most one refresh pending, so repeated calls restart the
        // timer instead of stacking loops; 45 seconds gives a 45000 ms delay.
        mainHandler.removeCallbacks(bannerRefreshTask!!)
        mainHandler.postDelayed(bannerRefreshTask!!, reloadDelaySeconds * 1000)
        // Blocks further requests until BannerAdListener.onAdFailed clears the flag.
        bannerBusy = true
    }

    fun sendInterstitialResult(success: Boolean) {
        UnityEventHandler.sendResponseToUnity("107:${if (success) 1 else 0}")
    }

    /**
     * Stores type in dialogType (2 reports to the interstitial flow, other values to the reward
     * flow) and opens the shared dialog. It returns early if the fragment is already added,
     * because the single INSTANCE cannot be shown twice.
     */
    fun showLoadingDialog(type: Int) {
        try {
            if (LoadingDialogFragment.INSTANCE.isAdded || LoadingDialogFragment.INSTANCE.isVisible) {
                return
            }
            LoadingDialogFragment.dialogType = type
            val dialog = LoadingDialogFragment.INSTANCE
            dialog.show(UnityPlayerActivity.instance!!.supportFragmentManager, "LoadingAdDialogFragment")
        } catch (e: Exception) {
            // The dialog could not be shown; nothing else to do
        }
    }

    /**
     * Each call either reports "107:0" at once or leaves the result to come later from the
     * listener or the dialog.
     */
    fun showAdOrLoading() {
        val ad = interstitialAd ?: run {
            sendInterstitialResult(false)
            return
        }

        // isAdLoaded is set in onAdLoaded and cleared when the ad closes or a load fails, so this
        // branch means an ad is kept.
        if (isAdLoaded) {
            pendingLoad = false
            StatisticReporter.reportEvent("", "bq_screen_plan", "boxscreen", "", "")
            if (!ad.show()) {
                sendInterstitialResult(false)
                StatisticReporter.reportEvent("", "bq_adshow_faild", "boxscreen", "", "")
                loadInterstitial()
                return
            } else {
                // onAdClosed sends the success result once this flag is set.
                interstitialResultPending = true
                adShowing = true
            }
        } else {
            val context = UnityPlayerActivity.instance
            var isConnected = false
            if (context != null) {
                try {
                    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val ni = cm.activeNetworkInfo
                    isConnected = (ni != null && ni.isConnected)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Offline, no load is tried and the caller gets "107:0" right away.
            if (!isConnected) {
                sendInterstitialResult(false)
                return
            }

            // Start loading and wait behind the loading dialog
            loadInterstitial()
            // Set after the load call so onAdLoaded can tell that the dialog is waiting on this
            // load.
            pendingLoad = true
            showLoadingDialog(2)
        }
    }

    /**
     * Callbacks for one interstitial load; a new instance is bound on each loadInterstitial call,
     * while all state lives in the outer object.
     */
    private class FullscreenAdListener : AdEventListener() {
        override fun onAdClosed() {
            isAdLoaded = false
            pendingLoad = false
            adShowing = true
            // Reloads right after close so that the next showAdOrLoading may find an ad ready.
            loadInterstitial()
            if (interstitialResultPending) {
                pendingLoad = false
                interstitialResultPending = false
                sendInterstitialResult(true)
            }
            lastCloseTime = System.currentTimeMillis()
        }

        override fun onAdLoaded() {
            isAdLoaded = true
            loadRetryCount = 0

            // When the dialog is waiting, hides it and re-enters showAdOrLoading, now taking the
            // isAdLoaded branch.
            if (pendingLoad && LoadingDialogFragment.INSTANCE.isAdded) {
                adShowing = true
                pendingLoad = false
                LoadingDialogFragment.INSTANCE.dismiss()
                showAdOrLoading()
            }
        }

        override fun onAdFailed() {
            isAdLoaded = false

            // A failure while the dialog waits closes it and answers the request with "107:0";
            // otherwise the failure sends nothing.
            if (pendingLoad) {
                pendingLoad = false
                if (LoadingDialogFragment.INSTANCE.isAdded) {
                    LoadingDialogFragment.INSTANCE.dismiss()
                }
                sendInterstitialResult(false)
            }

            interstitialResultPending = false
            // Counts failed attempts in a row; onAdLoaded resets it, and after 10 no further
            // automatic retry is made.
            loadRetryCount++
            if (loadRetryCount < 10) {
                var isConnected = false
                val context = UnityPlayerActivity.instance
                if (context != null) {
                    try {
                        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        val ni = cm.activeNetworkInfo
                        isConnected = (ni != null && ni.isConnected)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Retries only when online; an offline failure stops the chain until something
                // else calls loadInterstitial.
                if (isConnected) {
                    loadInterstitial()
                }
            }
        }
    }

    /**
     * Shows a loaded banner at the bottom center of the Unity view; only a failure releases
     * bannerBusy.
     */
    private class BannerAdListener : AdEventListener() {
        override fun onAdLoaded() {
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            bannerAd!!.showAd(UnityPlayerActivity.unityPlayer, params)
        }

        override fun onAdFailed() {
            bannerBusy = false
        }
    }

    /**
     * Refresh loop for the banner: each run checks connectivity, refreshes while the activity has
     * focus, and reposts itself after reloadDelaySeconds.
     */
    private object BannerRefreshTask : Runnable {
        override fun run() {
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

            // With no connection the loop stops and frees the banner; a new scheduleBannerRefresh
            // starts it again.
            if (!isConnected) {
                bannerBusy = false
                return
            }

            // Without window focus the refresh is skipped, but the loop keeps going.
            if (UnityPlayerActivity.instance!!.hasWindowFocus()) {
                bannerAd?.refreshAd()
            }

            // Reposts through the bannerRefreshTask field, which scheduleBannerRefresh set to this
            // object; the !! assumes that call ran first.
            mainHandler.postDelayed(bannerRefreshTask!!, reloadDelaySeconds * 1000)
        }
    }
}
