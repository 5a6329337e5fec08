/*
 * A protocol 19 hook for BuySdkInitParams that uploads basic info through StatisticReporter.
 */
package app.sdk.bootstrap

import app.statistic.StatisticReporter
import com.cs.bd.teldevex.BuySdkInitParams

object UploadProtocol19Handler : BuySdkInitParams.IProtocal19Handler {
    override fun uploadProtocal19() {
        StatisticReporter.uploadBasicInfo()
    }
}
