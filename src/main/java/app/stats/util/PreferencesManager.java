/*
 * Process-wide singleton over the private preferences file named PreferencesManagerUtils, offering
 * boolean reads and writes.
 */
package app.stats.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {
    public static PreferencesManager instance;
    public Context context;
    public SharedPreferences prefs;

    public PreferencesManager(Context context) {
        this.context = context;
        String PREFS_NAME = "PreferencesManagerUtils";
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so only one instance is created; the context from the first call is kept and
     * later contexts are ignored.
     */
    public static synchronized PreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesManager(context);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a later getBoolean
        // sees the new value.
        prefs.edit().putBoolean(key, value).apply();
    }
}
