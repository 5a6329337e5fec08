package app.stats;

import android.app.Application;

import com.cs.statistic.StatisticsManager;

/**
 * Settings of the scheduled statistics records (27, 28): whether they are sent, and the user key
 * that record 28 carries.
 */
public class SdkConfig {
    /**
     * False until init runs; only init turns it on.
     */
    public static boolean statisticsEnabled = false;
    public static String key;

    public static void init(Application app) {
        statisticsEnabled = true;
        // Read once at init and kept from then on.
        key = StatisticsManager.getUserId(app);
    }

    // null until init has run, which skips the scheduled record 28.
    public static String getKey() {
        return key;
    }
}
