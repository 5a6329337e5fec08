/*
 * Starts, once per process, the TeldeVexApi purchase SDK, then the ad SDK, AdSdk, GameSdkApi,
 * SdkConfig, AlarmScheduler, SdkStarter and the recall SDK, and finally stores the version code.
 * The stored version code is read for firstInstall and the old-user check before being overwritten
 * at the end. Channel code and useFrom are re-read from TeldeVexApi before each config is built,
 * so later configs see values that arrived in between. TeldeVexListener pushes later changes into
 * configs already started.
 */
package app.sdk.bootstrap

import adsdk.AdSdk
import adsdk.AdSdkConfig
import common.util.RecallManager
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import app.adsdk.startup.AppVersion
import app.adsdk.startup.PrefsStore
import app.adsdk.startup.SdkStarter
import net.core.http.Logger
import app.statistic.AlarmScheduler
import app.stats.SdkConfig
import app.stats.util.DebugLog
import com.renmevo.trivia.quiz.GameApplication
import com.renmevo.trivia.quiz.R
import com.cs.bd.ad.AdSdkApi
import com.cs.bd.ad.params.ClientParams
import com.cs.bd.teldevex.TeldeVexApi
import com.cs.bd.teldevex.BuySdkInitParams
import com.cs.bd.commerce.util.LogUtils
import com.cs.statistic.StatisticsManager
import com.zaltanex.gamesdk.GameSdkApi
import recall.RecallSdk

object SdkInitializer {
    /**
     * Read when the object is first used, so GameApplication must already provide a context.
     */
    val appContext: Context = GameApplication.getContext()
    /**
     * Set before any work, so repeat calls return at once.
     */
    private var initialized = false

    /**
     * True when no version code was stored when this process started.
     */
    var firstInstall = false

    fun initSdks() {
        if (initialized) {
            return
        }
        initialized = true
        // A value of 0 means no version code has been stored yet, because this method writes it
        // only at its end.
        firstInstall = PrefsStore.getInt("key_version_code", 0) == 0
        val productId = appContext.resources.getString(R.string.productId)
        // Throws NumberFormatException if the resource is not a decimal integer; initialized is
        // already true, so a later call will not retry.
        val cid = Integer.parseInt(appContext.getString(R.string.zaltanex_45function_id))
        val defaultChannel = appContext.getString(R.string.cfg_commerce_cid)
        val protocal19Handler = UploadProtocol19Handler
        val otherChannels = appContext.getString(R.string.otherChannels)
        val in45Cid = appContext.getString(R.string.in45Cid)
        val builder = BuySdkInitParams.Builder(
            productId, cid, defaultChannel, protocal19Handler, false, otherChannels, in45Cid
        )

        builder.isApkUpLoad45(true)
        builder.upLoad45Imediately(true)

        // 首次使用 BuySdk 时标记，并为已有版本记录的老用户设置 oldTeldeVex
        if (!PrefsStore.prefs.getBoolean("key_first_use_buy_sdk", false)) {
            // Set immediately, so this branch runs only on the first run that reaches it.
            PrefsStore.prefs.edit().putBoolean("key_first_use_buy_sdk", true).apply()
            // A nonzero stored version code means an earlier build already ran, for example an
            // upgrade; a fresh install has 0 and skips the old-user setup.
            if (PrefsStore.getInt("key_version_code", 0) != 0) {
                builder.isOldUserWithoutSdk(true)
                builder.oldTeldeVex("")
            }
        }

        LogUtils.setShowLog(false)
        // Initialized before the listener is registered and before getTeldeVexBean is first read
        // below.
        TeldeVexApi.init(GameApplication.getApplication(), builder.build())

        TeldeVexApi.registerTeldeVexListener(appContext, TeldeVexListener)
        AdSdkApi.setEnableLog(false)
        var beanBuy = TeldeVexApi.getTeldeVexBean(appContext)
        var channel = beanBuy.channelCode
        var useFrom = beanBuy.useFrom
        // 首次启动时间，0 表示尚未记录
        var startTime = PrefsStore.getFirstStartTime()
        // The first start time is written only when it is 0, and this ClientParams gets the time
        // just recorded.
        if (startTime == 0L) {
            startTime = System.currentTimeMillis()
            PrefsStore.putLong("KEY_FIRST_START_APP", startTime)
        }
        // Carries the first start time, which on the first launch was just written above.
        val cp = ClientParams(channel, startTime, AppVersion.hasVersionChanged(appContext))
        cp.useFrom = useFrom.toString()
        // 广告 sdk 初始化
        AdSdkApi.initSDK(appContext, getProcessName(appContext), StatisticsManager.getUserId(appContext), StatisticsManager.getGoogleAdID(appContext), appContext.getResources().getString(R.string.productId), cp)

        // 首次启动时间，0 表示尚未记录
        startTime = PrefsStore.getFirstStartTime()
        // Re-read after AdSdkApi.initSDK, so AdSdkConfig gets the current channel and useFrom.
        beanBuy = TeldeVexApi.getTeldeVexBean(appContext)
        channel = beanBuy.channelCode
        useFrom = beanBuy.useFrom
        val adConfig = AdSdkConfig.Builder()
            .setCid(Integer.parseInt(appContext.getString(R.string.cfg_commerce_cid)))
            .setProductId(appContext.getResources().getInteger(R.integer.product_id))
            .setChannelCode(channel).setUseFrom(useFrom)
            .setVersionChanged(AppVersion.hasVersionChanged(appContext))
            .setFirstStartTime(startTime).setReleaseMode(false)
            .build()
        AdSdk.start(appContext, adConfig)

        // Failures are printed and skipped, so the SDKs after this still start.
        try {
            GameSdkApi.enableLog(false)
            GameSdkApi.setOnIabSetupFinishedListener(EmptyPayListener())
            GameSdkApi.init(GameApplication.getApplication())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Any exception here is swallowed without logging.
        try {
            DebugLog.debugEnabled = false
            Logger.enabled = false
            SdkConfig.init(GameApplication.getApplication())
        } catch (e: Exception) {
        }

        // 定时统计上传
        AlarmScheduler.init()

        // Also run again from TeldeVexListener on each received value.
        SdkStarter.initSdk()

        // 首次启动时间，0 表示尚未记录
        startTime = PrefsStore.getFirstStartTime()
        beanBuy = TeldeVexApi.getTeldeVexBean(appContext)
        channel = beanBuy.channelCode
        useFrom = beanBuy.useFrom
        // The activity class name is the package name plus ".UnityPlayerActivity".
        val recallConfig = RecallSdk.Builder()
            .setCid(Integer.parseInt(appContext.getString(R.string.cfg_commerce_cid)))
            .setProductId(appContext.getResources().getInteger(R.integer.product_id))
            .setReleaseMode(false)
            .setChannelCode(channel).setUseFrom(useFrom).setVersionChanged(AppVersion.hasVersionChanged(appContext))
            .setFirstStartTime(startTime).setTitle(appContext.getString(R.string.app_name))
            .setText(appContext.getString(R.string.add_money))
            .setActivityClass(appContext.getPackageName() + ".UnityPlayerActivity").setIconId(48)
            .build()
        // 召回初始化
        RecallManager.init(GameApplication.getApplication(), recallConfig)

        // 持久化当前版本号
        val packageName = appContext.getPackageName()
        // Stays 0 if the package lookup fails, which would make the next launch count as a first
        // install.
        var versionCode = 0
        try {
            versionCode = appContext.getPackageManager().getPackageInfo(packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Written last, so the firstInstall and old-user checks in this run saw the previous
        // value.
        PrefsStore.putInt("key_version_code", versionCode)
    }

    // 查找当前进程名，失败时返回 null
    private fun getProcessName(context: Context): String? {
        // Matches this process's pid against the running processes; a null list or any exception
        // leads to null.
        try {
            val myPid = android.os.Process.myPid()
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (info in activityManager.runningAppProcesses) {
                if (info.pid == myPid) {
                    return info.processName
                }
            }
        } catch (e: Exception) {
        }
        return null
    }
}
