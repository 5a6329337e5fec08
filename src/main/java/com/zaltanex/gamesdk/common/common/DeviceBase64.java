package com.zaltanex.gamesdk.common.common;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.zaltanex.gamesdk.PrintLog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device descriptor sent with the SDK's requests, as a JSON object or as its Base64 text.
 */
public class DeviceBase64 {

    /**
     * A JSONException is only logged, so callers always get an object holding the fields put
     * before the failure.
     */
    public static JSONObject device(Context context) {
        JSONObject device = new JSONObject();
        try {
            device.put("did", Machine.getDeviceId(context));
            device.put("pkg", Machine.getPackageName(context));
            device.put("vc", Machine.getAppVersion(context));
            device.put("vn", Machine.getVersionName(context));
            device.put("cid", Machine.getChannel(context));
            device.put("lang", Machine.getLanguage(context));
            device.put("country", Locale.getDefault().getCountry());
            device.put("os", Build.VERSION.RELEASE);
            device.put("model", Build.MODEL);
        } catch (JSONException e) {
            PrintLog.e(e.getMessage());
        }
        return device;
    }

    /**
     * URL-safe and on one line, since it also goes by hand into the FAQ address.
     */
    public static String base64(Context context) {
        // getBytes uses the platform charset, which is UTF-8 on Android. URL_SAFE writes - and _
        // in place of + and /.
        return Base64.encodeToString(device(context).toString().getBytes(),
                Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
