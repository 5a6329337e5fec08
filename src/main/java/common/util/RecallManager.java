package common.util;

import android.app.Application;
import android.content.Context;

import java.util.Calendar;

import core.sdk.device.info.DeviceInfo;
import recall.RecallSdk;
import recall.config.AdConfigManager;
import recall.config.StatisticsReportThread;
import recall.notification.NotificationScheduler;

/**
 * Entry point of the recall SDK: holds the application context and the recall config, and starts
 * the config fetch and the notification job.
 */
public class RecallManager {
    /**
     * Set only by init. Before init it is null, and reportEvent passes that null on.
     */
    public static Context context;
    public static RecallSdk config;

    public static void init(Application application, RecallSdk recallSdk) {
        // The context is set first: the scheduler, receiver and prefs store read it when they are
        // first loaded.
        context = application;
        config = recallSdk;
        try {
            // If this lookup fails, appVersion keeps the value it had from the Builder, which is 0
            // by default.
            config.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdConfigManager.getInstance(context).fetchConfig();
        NotificationScheduler.getInstance().scheduleJob();
    }

    /**
     * True once init has run, even when the version lookup failed.
     */
    public static boolean isReady() {
        return config != null;
    }

    public static String getCountry(Context context) {
        return DeviceInfo.getCountry(context);
    }

    /**
     * Needs init first, since config is read without a check. The context argument is not read.
     */
    public static String getChannel(Context context) {
        return config.channelCode;
    }

    /**
     * Uploads one recall event on its own thread; the five values keep their order in the record.
     */
    public static void reportEvent(String appId, String channel, String eventType, String eventParam, String extraData) {
        new StatisticsReportThread(context, appId, channel, eventType, eventParam, extraData).start();
    }

    /**
     * Calendar days from one time to another, both cut back to local midnight.
     */
    public static long daysBetween(long from, long to) {
        // Example: 23:00 on one day to 01:00 the next gives 1. When to is before from, the count
        // is negative.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(from);
        calendar1.set(Calendar.HOUR_OF_DAY, 0);
        calendar1.set(Calendar.MINUTE, 0);
        calendar1.set(Calendar.SECOND, 0);
        calendar1.set(Calendar.MILLISECOND, 0);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(to);
        calendar2.set(Calendar.HOUR_OF_DAY, 0);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.MILLISECOND, 0);

        // Rounded, so a day of 23 or 25 hours at a daylight-saving change still counts as one.
        return Math.round((calendar2.getTimeInMillis() - calendar1.getTimeInMillis()) / (1000 * 60 * 60 * 24.0));
    }
}
