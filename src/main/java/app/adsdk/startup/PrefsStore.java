package app.adsdk.startup;

import android.content.Context;
import android.content.SharedPreferences;

import com.renmevo.trivia.quiz.GameApplication;

/**
 * The app's shared preferences file, named after the package; the recall SDK's PrefsStore opens
 * the same file, so both read the same keys.
 */
public class PrefsStore {
    /**
     * Opened when the class is first used, so GameApplication's context must be available by then.
     */
    public static SharedPreferences prefs = GameApplication.getContext().getSharedPreferences(GameApplication.getContext().getPackageName(), Context.MODE_PRIVATE);

    public static int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        // apply makes the value readable at once and writes it to disk later.
        prefs.edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * 首次启动时间，0 表示尚未记录
     */
    public static long getFirstStartTime() {
        return prefs.getLong("KEY_FIRST_START_APP", 0);
    }

    /**
     * Levels the player has completed; 0 until the game stores a count.
     */
    public static int getCompleteTotalLevel() {
        return prefs.getInt("key_complete_total_level", 0);
    }
}
