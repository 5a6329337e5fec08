/*
 * Builds one statistics record as a "||"-separated string and uploads it through StatisticsManager
 * when the thread runs. The fields follow a fixed order. First come device and user ids, time,
 * country, channel, app version and advertising id. Then come the SDK stat id and the caller's app
 * id and channel, and last the event type, parameter and extra data. Callers create an instance
 * and call start(), so the lookups and the upload run off the calling thread.
 */
package recall.config;

import android.content.Context;
import android.provider.Settings;

import com.cs.statistic.StatisticsManager;

import common.util.RecallManager;

public final class StatisticsReportThread extends Thread {
    public final Context context;
    public final String appId;
    public final String channel;
    public final String eventType;
    public final String eventParam;
    public final String extraData;

    public StatisticsReportThread(Context context, String appId, String channel,
                                  String eventType, String eventParam, String extraData) {
        this.context = context;
        this.appId = appId;
        this.channel = channel;
        this.eventType = eventType;
        this.eventParam = eventParam;
        this.extraData = extraData;
    }

    @Override
    public void run() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(103).append("||");

        // Without a context, the Android ID field stays empty instead of the lookup failing.
        String androidId = "";
        if (context != null) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        stringBuffer.append(androidId).append("||");
        stringBuffer.append(StatisticsManager.getUserId(context)).append("||");
        stringBuffer.append(0).append("||");
        stringBuffer.append(System.currentTimeMillis()).append("||");
        stringBuffer.append(RecallManager.getCountry(context)).append("||");
        stringBuffer.append(200).append("||");
        stringBuffer.append(RecallManager.getChannel(context)).append("||");
        String versionName;
        try {
            // Any exception here leaves the version field empty instead of aborting the record.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "";
        }
        stringBuffer.append(versionName).append("||");
        stringBuffer.append(StatisticsManager.getGoogleAdID(context)).append("||");
        // Empty fields are still appended so that later fields keep their positions.
        stringBuffer.append("").append("||");
        stringBuffer.append("").append("||");
        stringBuffer.append("").append("||");
        stringBuffer.append("").append("||");

        // A null String field is written as the text "null", since StringBuffer.append does that.
        stringBuffer.append(RecallManager.config.statId).append("||");
        stringBuffer.append(appId).append("||");
        stringBuffer.append(channel).append("||");
        stringBuffer.append(1).append("||");

        stringBuffer.append(eventType).append("||");
        stringBuffer.append(eventParam).append("||");
        stringBuffer.append("").append("||");
        stringBuffer.append("").append("||");
        stringBuffer.append("").append("||");
        stringBuffer.append(extraData);
        // Every field, the last one included, ends with the separator.
        stringBuffer.append("||");

        StatisticsManager.getInstance(context).upLoadStaticData(String.valueOf(stringBuffer));
    }
}
