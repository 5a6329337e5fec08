/*
 * A billing setup listener whose callbacks do nothing, so GameSdkApi receives one without reacting
 * to results.
 */
package app.sdk.bootstrap

import com.zaltanex.gamesdk.pay.core.PayHelper
import com.zaltanex.gamesdk.pay.core.PayResult

class EmptyPayListener : PayHelper.OnIabSetupFinishedListener {
    override fun onIabSetupFinished(result: PayResult) {
    }

    override fun onServiceDisconnected() {
    }
}
