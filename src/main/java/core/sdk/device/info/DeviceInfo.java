package core.sdk.device.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * Device and app facts read by the statistics records, the push filters and the game bridge.
 */
public class DeviceInfo {

    public static final String PREFS_NAME = "device_info";
    public static final String KEY_DID = "did";

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId != null ? androidId : "";
    }

    /**
     * The device id in hex: the Android ID, or a random hex id kept in prefs when that is empty.
     */
    public static String getDid(Context context) {
        // The fallback id is 16 hex characters, the same length as a 64-bit Android ID.
        String androidId = getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String did = prefs.getString(KEY_DID, null);
        if (did == null) {
            // The id is made once and reused on later launches. Once the Android ID is non-empty
            // again, it takes over.
            did = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.edit().putString(KEY_DID, did).apply();
        }
        return did;
    }

    /**
     * The SIM's country, else the locale's, in lower case; "" when neither is known.
     */
    public static String getCountry(Context context) {
        // Locale.US keeps the lower-casing fixed under any default locale, so "US" always becomes
        // "us".
        String country = null;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            country = manager.getSimCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country != null ? country.toLowerCase(Locale.US) : "";
    }

    public static String getLang(Context context) {
        return Locale.getDefault().getLanguage();
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static int getAppVersionNumber(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /**
     * The channel id, the string resource cfg_commerce_cid; "" when the app has none.
     */
    public static String getChannel(Context context) {
        // getIdentifier returns 0 when the app has no such resource.
        int id = context.getResources().getIdentifier("cfg_commerce_cid", "string", context.getPackageName());
        return id != 0 ? context.getString(id) : "";
    }

    /**
     * The active network's type name (WIFI, MOBILE...), "" when offline.
     */
    public static String getNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // The type is reported only for a connected network. An active network that is not yet
        // connected gives "".
        return info != null && info.isConnected() ? info.getTypeName() : "";
    }

    /**
     * Returns null when the lookup fails. getAppVersionNumber then gives 0 and getVersionName
     * gives "".
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
