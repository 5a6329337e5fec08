package com.cs.statistic.utiltool;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class Machine {

    /**
     * The SIM card's country code, "" when there is none; upper case when toUpperCase is true.
     */
    public static String getSimCountryIso(Context context, boolean toUpperCase) {
        // Starting at "" means a missing service, a missing SIM or an exception all return "".
        // Locale.US keeps the upper case the same under locales such as Turkish.
        String country = "";
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null && manager.getSimCountryIso() != null) {
                country = manager.getSimCountryIso();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toUpperCase ? country.toUpperCase(Locale.US) : country;
    }
}
