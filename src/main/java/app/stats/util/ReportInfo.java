/*
 * Builds prefixed tag strings from the device's country, language and time zone for statistics
 * records.
 */
package app.stats.util;

import android.content.Context;

import core.sdk.device.info.DeviceInfo;

import java.util.Calendar;
import java.util.Locale;

public class ReportInfo {

    public static String getCountryKey(Context context) {
        String prefix = "country_";
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        builder.append(DeviceInfo.getCountry(context));
        return builder.toString();
    }

    public static String getLanguageKey(Context context) {
        // A null context gives an empty string rather than a bare "language_".
        if (context == null) {
            return "";
        }
        String prefix = "language_";
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        builder.append(DeviceInfo.getLang(context));
        return builder.toString();
    }

    public static String getGmtOffsetKey() {
        String prefix = "GMT_";
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int rawOffset = calendar.get(Calendar.ZONE_OFFSET);
        // ZONE_OFFSET is the raw offset in milliseconds, without daylight saving. Integer division
        // truncates toward zero, so 19800000 (UTC+5:30) gives 5 and -12600000 gives -3.
        int totalOffsetHours = rawOffset / 60 / 60 / 1000;
        return prefix + totalOffsetHours;
    }
}
