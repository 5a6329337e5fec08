/*
 * Wraps one private SharedPreferences file ("incomplete") behind a process-wide instance, with
 * string reads and writes by key and a read of every entry.
 */
package com.zaltanex.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Pending orders, one JSON value per key; the file holds orders only, since every entry is read
 * back as one.
 */
public class IncompleteOrderUtils {

    public static final String PREFS_NAME = "incomplete";

    /**
     * The context passed on the first getInstance call opens the file; contexts passed later are
     * ignored.
     */
    public static IncompleteOrderUtils sInstance;

    public SharedPreferences mPrefs;

    public IncompleteOrderUtils(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized IncompleteOrderUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IncompleteOrderUtils(context);
        }
        return sInstance;
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a read
     * right after sees the new value.
     */
    public void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        mPrefs.edit().remove(key).apply();
    }

    public Map<String, ?> getAll() {
        return mPrefs.getAll();
    }
}
