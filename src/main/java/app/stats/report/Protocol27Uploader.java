/*
 * Background thread that builds one protocol 27 statistics record and hands it to the statistics
 * manager for upload. Each field in the record is followed by "||". The fields are constants,
 * device and user identifiers, country, SIM operator, Android ID, package name, a local timestamp,
 * the caller's user key, extra data, the event code and the advertising ID. Nothing is built or
 * sent unless SdkConfig.statisticsEnabled is true when run starts. Upload errors are only logged.
 */
package app.stats.report;

import android.content.Context;

import common.support.cache.TelephonyUtils;

import app.stats.SdkConfig;

import app.stats.util.DebugLog;

import core.sdk.device.info.DeviceInfo;

import com.cs.statistic.StatisticsManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.text.SimpleDateFormat;

public final class Protocol27Uploader extends Thread {

    public final Context context;


    public final String userKey;


    public final String extraData;


    public final String eventCode;



    /**
     * Values are stored as given; a null argument ends up in the record as the text "null".
     */
    public Protocol27Uploader(Context context, String userKey, String extraData, String eventCode) {
        this.context = context;
        this.userKey = userKey;
        this.extraData = extraData;
        this.eventCode = eventCode;
    }

    // Builds the "||"-separated protocol 27 record and uploads it when statistics are enabled.
    @Override
    public void run() {
        if (SdkConfig.statisticsEnabled) {
            StringBuffer statBuffer = new StringBuffer();
            // The first field is the protocol number and the second is the constant 0.
            statBuffer.append("27");
            statBuffer.append("||");
            statBuffer.append("0");
            statBuffer.append("||");
            statBuffer.append(DeviceInfo.getDid(context));
            statBuffer.append("||");
            statBuffer.append(StatisticsManager.getUserId(context));
            statBuffer.append("||");
            statBuffer.append(DeviceInfo.getCountry(context));
            statBuffer.append("||");
            statBuffer.append(TelephonyUtils.getSimOperator(context));
            statBuffer.append("||");
            statBuffer.append(DeviceInfo.getAndroidId(context));
            statBuffer.append("||");
            statBuffer.append(context.getPackageName());
            statBuffer.append("||");
            // The time is formatted in the device's default time zone as year-month-day and a
            // 24-hour time.
            long currentTimeMillis = System.currentTimeMillis();
            String formattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(currentTimeMillis);
            statBuffer.append(formattedDate);
            statBuffer.append("||");
            statBuffer.append(userKey);
            statBuffer.append("||");
            statBuffer.append(extraData);
            statBuffer.append("||");
            // This empty field holds a position so later fields keep their places; it still gets
            // its own separator.
            statBuffer.append("");
            statBuffer.append("||");
            statBuffer.append(eventCode);
            statBuffer.append("||");
            statBuffer.append("1");
            statBuffer.append("||");
            statBuffer.append("2");
            statBuffer.append("||");
            // getAdvertisingIdInfo blocks and throws IllegalStateException on the main thread, so
            // it belongs on this worker thread.
            AdvertisingIdClient.Info adInfo = null;
            Context applicationContext = this.context.getApplicationContext();
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable throwable) {
                // Every failure, including errors, is only printed, and the record goes on without
                // an ID.
                throwable.printStackTrace();
            }
            // With no ID, StringBuffer appends the text "null" for this field.
            statBuffer.append(adInfo != null ? adInfo.getId() : null);
            statBuffer.append("||");
            statBuffer.append("4");
            statBuffer.append("||");
            // logDebug returns at once unless debug logging is enabled.
            DebugLog.logDebug("27协议：" + statBuffer);
            try {
                // The uploaded text ends with a trailing separator, like every field before it.
                StatisticsManager.getInstance(context).upLoadStaticData(String.valueOf(statBuffer));
            } catch (Exception e) {
                // Upload failures are logged and swallowed, so the thread ends normally.
                DebugLog.logError(e.getClass() + ":" + e.getMessage());
            }
        }
    }
}
