package app.common.util.text;

import android.content.SharedPreferences;

/**
 * Small text and preference helpers shared by the statistics and HTTP code.
 */
public class StringBuilderFactory {

    public static StringBuilder createBuilder(String text) {
        // text must not be null, because the StringBuilder constructor throws on null.
        return new StringBuilder(text);
    }

    public static StringBuilder concat(String first, String second) {
        // first must not be null. A null second is appended as "null".
        return new StringBuilder(first).append(second);
    }

    // null is written as the default.
    public static StringBuilder appendOrDefault(StringBuilder builder, String value, String defaultValue) {
        return builder.append(value != null ? value : defaultValue);
    }

    // Appends s1 v1 s2 v2 in order; a null value is written as "".
    public static void appendPairs(StringBuffer buffer, String s1, String v1, String s2, String v2) {
        buffer.append(s1).append(v1 != null ? v1 : "").append(s2).append(v2 != null ? v2 : "");
    }

    public static String toStringOrDefault(Object value, String defaultValue) {
        // Only null takes the default. An empty string stays empty.
        return value != null ? String.valueOf(value) : defaultValue;
    }

    public static void putLong(SharedPreferences preferences, String key, long value) {
        // apply makes the value readable at once and writes it to disk later.
        preferences.edit().putLong(key, value).apply();
    }
}
