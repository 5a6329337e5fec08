/*
 * Counts started activities to tell when the app is in the foreground. GameSdkApi.upStatic is
 * called when the count goes from 0 to 1. On a resume while exactly one activity is started, a
 * return-screen interstitial from InterstitialAdManager may be shown. That show is gated by the
 * manager's flags, the completed level total, a loaded ad and a minimum interval. ResetFlagTask is
 * then posted one second later on the manager's handler.
 */
package app.sdk.bootstrap

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.adsdk.startup.PrefsStore
import app.rewardads.InterstitialAdManager
import app.rewardads.ResetFlagTask
import app.statistic.StatisticReporter
import com.zaltanex.gamesdk.GameSdkApi

/**
 * Activity 生命周期追踪，驱动返回页广告的展示逻辑
 */
class ActivityTracker : Application.ActivityLifecycleCallbacks {
    /**
     * Activities between onActivityStarted and onActivityStopped; 0 means nothing of this app is
     * visible.
     */
    private var startedCount = 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount = startedCount + 1
        if (startedCount == 1) {
            GameSdkApi.upStatic()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        // When one activity opens another, the new one starts and resumes before the old one
        // stops, so the count is 2 at that resume and no ad is tried.
        if (startedCount == 1) {
            val manager = InterstitialAdManager
            // Proceeds only while adsEnabled is false, no ad is showing and an interstitial
            // exists. The interval is in seconds, scaled to milliseconds: for example, 30 needs
            // 30000 ms since lastShowMillis.
            if (!manager.adsEnabled && !manager.adShowing && manager.interstitialAd != null) {
                // 回到前台且满足次数与间隔条件时展示返回页广告
                if (PrefsStore.getCompleteTotalLevel() >= manager.popupMinCount && manager.isAdLoaded
                    && System.currentTimeMillis() - manager.lastShowMillis >= manager.showIntervalSeconds * 1000) {
                    // Logged before the attempt, so it is recorded whether the show succeeds or
                    // fails.
                    StatisticReporter.reportEvent("", "bq_screen_plan", "returnscreen", "", "")
                    // show() starts the show of a kept ad. When none is kept a failure event is
                    // logged and loadInterstitial loads one; else the show time and showing flag are set.
                    if (!manager.interstitialAd!!.show()) {
                        StatisticReporter.reportEvent("", "bq_adshow_faild", "returnscreen", "", "")
                        manager.loadInterstitial()
                    } else {
                        // Recording the time restarts the interval gate, and adShowing blocks
                        // another attempt on later resumes while it stays true.
                        manager.lastShowMillis = System.currentTimeMillis()
                        manager.adShowing = true
                    }
                }
            }
            // Posted on every resume with one started activity, whether or not a show was
            // attempted.
            manager.mainHandler.postDelayed(ResetFlagTask, 1000)
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount = startedCount - 1
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
