/*
 * Wraps one private SharedPreferences file named after the package, shared as a singleton by the
 * config, mini activity and notification code, which also read and write its prefs field directly
 * with their own keys.
 */
package recall.config;

import android.content.Context;
import android.content.SharedPreferences;

import common.util.RecallManager;

public class PrefsStore
{
    public SharedPreferences prefs;
    public static PrefsStore instance;

    public static PrefsStore getInstance() {
        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (instance == null) {
                    instance = new PrefsStore();
                }
            }
        }
        return instance;
    }

    public PrefsStore() {
        Context context = RecallManager.context;
        // Needs RecallManager.context to be set before first use; otherwise this throws.
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public int getMiniDataIndex() {
        // Defaults to 1, the 1-based index refresh starts from before any mini activity was shown.
        return prefs.getInt("key_mini_data_index", 1);
    }

    public int getLaterShowTimes() {
        // Counts failed requests; ErrorRetryListener stops retrying once the count reaches 6.
        return prefs.getInt("key_notification_later_show_times", 0);
    }

    public void setShowAgain(boolean showAgain) {
        prefs.edit().putBoolean("key_notification_show_again", showAgain).apply();
    }

    public void setLaterShowTimes(int times) {
        prefs.edit().putInt("key_notification_later_show_times", times).apply();
    }
}
