/*
 * Background thread that builds one protocol 28 statistics record and hands it to the statistics
 * manager. Each field is followed by "||". The fields include the package name, device ID, local
 * timestamp and device model, plus country, SIM operator, OS version, Android ID, user ID, GMT
 * offset key, the caller's user key, language key, extra data and a constant. Like protocol 27, it
 * acts only when SdkConfig.statisticsEnabled is set, and it only logs upload errors.
 */
package app.stats.report;

import android.content.Context;
import android.os.Build;

import common.support.cache.TelephonyUtils;

import app.stats.SdkConfig;

import app.stats.util.DebugLog;
import app.stats.util.ReportInfo;

import core.sdk.device.info.DeviceInfo;

import com.cs.statistic.StatisticsManager;

import java.text.SimpleDateFormat;

public final class Protocol28Uploader extends Thread {

    public final Context context;


    public final String userKey;


    public final String extraData;

    /**
     * Null arguments are later appended as the text "null".
     */
    public Protocol28Uploader(Context context, String userKey, String extraData) {
        this.context = context;
        this.userKey = userKey;
        this.extraData = extraData;
    }

    // Builds the "||"-separated protocol 28 record and uploads it when statistics are enabled.
    @Override
    public void run() {
        if (SdkConfig.statisticsEnabled) {
            StringBuffer statBuffer = new StringBuffer();
            statBuffer.append("28");
            statBuffer.append("||");
            statBuffer.append(context.getPackageName());
            statBuffer.append("||");
            statBuffer.append(DeviceInfo.getDid(context));
            statBuffer.append("||");
            long currentTimeMillis = System.currentTimeMillis();
            String formattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(currentTimeMillis);
            statBuffer.append(formattedDate);
            statBuffer.append("||");
            // Two empty fields hold their positions between the timestamp and the model.
            statBuffer.append("");
            statBuffer.append("||");
            statBuffer.append("");
            statBuffer.append("||");
            statBuffer.append(Build.MODEL);
            statBuffer.append("||");
            statBuffer.append(DeviceInfo.getCountry(context));
            statBuffer.append("||");
            statBuffer.append(TelephonyUtils.getSimOperator(context));
            statBuffer.append("||");
            statBuffer.append(DeviceInfo.getOsVersion(context));
            statBuffer.append("||");
            statBuffer.append(DeviceInfo.getAndroidId(context));
            statBuffer.append("||");
            // This empty field holds its position between the Android ID and the user ID.
            statBuffer.append("");
            statBuffer.append("||");
            statBuffer.append(StatisticsManager.getUserId(context));
            statBuffer.append("||");
            // Gives, for example, GMT_5 for a zone five and a half hours ahead of UTC, because
            // ReportInfo truncates to whole hours.
            statBuffer.append(ReportInfo.getGmtOffsetKey());
            statBuffer.append("||");
            statBuffer.append(userKey);
            statBuffer.append("||");
            // Gives "language_" followed by the device language, because the context here is not
            // null.
            statBuffer.append(ReportInfo.getLanguageKey(context));
            statBuffer.append("||");
            statBuffer.append(extraData);
            statBuffer.append("||");
            // The constant last field, followed like all the others by a separator.
            statBuffer.append("1.1.3");
            statBuffer.append("||");
            DebugLog.logDebug("28协议：" + statBuffer);
            try {
                // Upload failures are logged and swallowed, so the thread ends normally.
                StatisticsManager.getInstance(context).upLoadStaticData(String.valueOf(statBuffer));
            } catch (Exception e) {
                DebugLog.logError(e.getClass() + ":" + e.getMessage());
            }
        }
    }
}
