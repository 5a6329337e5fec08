/*
 * Reads facts about the app and device: client credentials from the manifest meta-data, the
 * package name, the channel from a resource string, the device id and language from DeviceInfo,
 * and the version from PackageInfo. The PackageManager lookups here give "", 0 or null on failure
 * instead of throwing. The no-argument getPackageName depends on GameSdkApi.sContext being set
 * first.
 */
package com.zaltanex.gamesdk.common.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import core.sdk.device.info.DeviceInfo;

import com.zaltanex.gamesdk.GameSdkApi;
import com.zaltanex.gamesdk.utils.ResourcesHelper;

/**
 * Facts about the host app and device that the SDK sends with its requests and records.
 */
public class Machine {

    public static final String GAME_APP_CLIENTID = "game_app_clientid";
    public static final String GAME_APP_SECRET = "game_app_secret";
    public static final String GAME_RSA_PUBLICKEY = "game_rsa_publicKey";

    /**
     * [0] client id, [1] app secret, [2] base64 public key, from the application's meta-data; a
     * missing entry is "". A number in the manifest comes back as Integer, hence String.valueOf.
     */
    public static String[] getClientInfo(Context context) {
        Bundle metaData = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String[] names = {GAME_APP_CLIENTID, GAME_APP_SECRET, GAME_RSA_PUBLICKEY};
        String[] clientInfo = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            // metaData is null when the lookup failed or the manifest has no meta-data; then all
            // three entries become "".
            Object value = metaData == null ? null : metaData.get(names[i]);
            // Example: a manifest value of 12345 comes back as the Integer 12345 and is stored as
            // "12345".
            clientInfo[i] = value == null ? "" : String.valueOf(value);
        }
        return clientInfo;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getPackageName() {
        // If GameSdkApi.sContext is still null, this throws NullPointerException.
        return getPackageName(GameSdkApi.sContext);
    }

    /**
     * The channel id is the app's cfg_commerce_cid setting.
     */
    public static String getChannel(Context context) {
        return ResourcesHelper.getInstance(context).getString("cfg_commerce_cid");
    }

    public static String getDeviceId(Context context) {
        return DeviceInfo.getDid(context);
    }

    public static String getLanguage(Context context) {
        return DeviceInfo.getLang(context);
    }

    public static int getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the package info could not be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // This can still be null when the manifest sets no versionName.
        return info == null ? "" : info.versionName;
    }

    public static long getSystemTime() {
        return System.currentTimeMillis();
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
