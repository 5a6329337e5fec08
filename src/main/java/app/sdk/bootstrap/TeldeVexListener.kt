/*
 * A callback for TeldeVexApi values that pushes the current channel code and useFrom into the ad
 * SDK's client params. It also updates AdSdk and the recall config when they are running, and
 * reruns SdkStarter.initSdk. It is registered in SdkInitializer before AdSdk and RecallManager
 * start. If a value arrives before then, their refresh is skipped, but their configs read the bean
 * when built.
 */
package app.sdk.bootstrap

import adsdk.AdSdk
import adsdk.config.ConfigManager
import common.util.RecallManager
import android.content.Context
import app.adsdk.startup.AppVersion
import app.adsdk.startup.PrefsStore
import app.adsdk.startup.SdkStarter
import teldevex.ValueCallback
import recall.config.AdConfigManager
import com.cs.bd.ad.AdSdkApi
import com.cs.bd.ad.params.ClientParams
import com.cs.bd.teldevex.TeldeVexApi

object TeldeVexListener : ValueCallback {
    override fun onValue(teldeVex: String) {
        val context: Context = SdkInitializer.appContext
        val beanBuy = TeldeVexApi.getTeldeVexBean(context)
        val channel = beanBuy.channelCode
        val useFrom = beanBuy.useFrom
        // 首次启动时间，0 表示尚未记录
        val startTime = PrefsStore.getFirstStartTime()
        val cp = ClientParams(channel, startTime, AppVersion.hasVersionChanged(context))
        cp.useFrom = useFrom.toString()
        // The client params are rebuilt from the stored first start time and the version-change
        // flag.
        AdSdkApi.setClientParams(context, cp)

        // 渠道变化后刷新渠道号
        val config = AdSdk.getConfig()
        // Only after AdSdk.start has produced a config; the refresh then reloads it with the new
        // channel.
        if (config != null && AdSdk.isStarted()) {
            config.channelCode = channel
            config.useFrom = useFrom
            ConfigManager.getInstance(AdSdk.getContext()).refresh()
        }
        // Runs on every callback, whatever the SDK states.
        SdkStarter.initSdk()

        // 渠道变化后刷新渠道号
        val recallConfig = RecallManager.config
        // Same pattern for the recall SDK: updated only once RecallManager reports ready.
        if (recallConfig != null && RecallManager.isReady()) {
            recallConfig.channelCode = channel
            recallConfig.useFrom = useFrom
            AdConfigManager.getInstance(RecallManager.context).fetchConfig()
        }
    }
}
