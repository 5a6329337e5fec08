package adsdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.ads.sdk.AdConfigEvent;
import com.ads.sdk.AdConfigReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import abtest.SdkClient;
import abtest.SdkClient.SdkConfigBuilder;
import abtest.SdkClient.SdkResponseListener;
import abtest.exception.SdkException;
import adsdk.AdSdk;
import adsdk.AdSdkConfig;

/**
 * Loads the game-ad SDK's config from the A/B service with the SDK's start data, keeps the answer
 * (also across starts) and delivers each ad config kind to the reporter registered for it. Every
 * kind is the first entry of its info block: {"seconds": n, "count": n}; 772 carries the reward
 * ad's id.
 */
public class ConfigManager {

    public static final int INFO_REWARD = 772;
    public static final int INFO_INTERVAL = 773;
    public static final int INFO_LOAD_TIME = 774;
    public static final int INFO_POPUP_COUNT = 775;
    public static final int INFO_SHOW_DELAY = 776;
    public static final int[] INFO_IDS = {INFO_REWARD, INFO_INTERVAL, INFO_LOAD_TIME, INFO_POPUP_COUNT, INFO_SHOW_DELAY};

    private static final String PREFS_NAME = "ad_sdk_config";
    private static final String KEY_DATAS = "key_ad_config_datas";

    private static ConfigManager sInstance;

    public final Context context;
    public final SharedPreferences prefs;
    /**
     * Concurrent because the answer callback reads it on the HTTP worker thread while setReporter
     * may run on another thread.
     */
    public final Map<Integer, AdConfigReporter> reporters = new ConcurrentHashMap<>();

    public static synchronized ConfigManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ConfigManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private ConfigManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Registers the reporter of one config kind; a config already kept is delivered to it at once.
     */
    public void setReporter(int infoId, AdConfigReporter reporter) {
        // Stored before delivering. With nothing kept yet, the reporter waits for the next answer.
        reporters.put(infoId, reporter);
        deliver(infoId);
    }

    /**
     * The kept value of key in the first config entry of infoId, or null.
     */
    public String getString(int infoId, String key) {
        JSONObject cfg = getConfig(infoId);
        // has() tells a missing key (null) apart from a present one. A JSON null value comes back
        // as the text "null".
        return cfg != null && cfg.has(key) ? cfg.optString(key) : null;
    }

    private JSONObject getConfig(int infoId) {
        // The whole stored answer is parsed again on every call. Nothing is held in memory.
        String datas = prefs.getString(KEY_DATAS, null);
        if (datas == null) {
            return null;
        }
        try {
            // Blocks are keyed "infos_" plus the id, so 773 is read from "infos_773".
            JSONObject block = new JSONObject(datas).optJSONObject("infos_" + infoId);
            JSONArray cfgs = block != null ? block.optJSONArray("cfgs") : null;
            return cfgs != null && cfgs.length() > 0 ? cfgs.optJSONObject(0) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Asks the A/B service for the ad config with the SDK's current start data. An error keeps the
     * previous config.
     */
    public void refresh() {
        AdSdkConfig config = AdSdk.getConfig();
        SdkConfigBuilder builder = new SdkConfigBuilder();
        builder.setInfoIds(INFO_IDS);
        builder.productId = config.productId;
        builder.channel = config.channelCode;
        // Upper-cased with a fixed locale, so the result does not depend on the device language.
        builder.country = Locale.getDefault().getCountry().toUpperCase(Locale.US);
        builder.setAppVersion(getVersionCode());
        builder.setMode(config.releaseMode ? SdkConfigBuilder.SdkMode.MAIN_PACKAGE : SdkConfigBuilder.SdkMode.TEST);
        builder.installDays = getInstallDays(config.firstStartTime);
        // 2 after an app version change, 1 otherwise.
        builder.userType = config.versionChanged ? 2 : 1;
        // Set so the request is never refused. The catch below then has no shown cause.
        builder.enabled = true;
        try {
            builder.build(context).request("", "", new SdkResponseListener() {
                @Override
                public void onError(String message, int code) {
                }

                @Override
                public void onResponse(String json) {
                    try {
                        // getJSONObject throws when "datas" is missing, so such an answer never
                        // replaces the kept copy.
                        JSONObject datas = new JSONObject(json).getJSONObject("datas");
                        // apply updates the in-memory value at once and writes to disk later, so
                        // the deliver calls below already read the new text.
                        prefs.edit().putString(KEY_DATAS, datas.toString()).apply();
                    } catch (JSONException e) {
                        // unreadable answer, the previous config stays
                        return;
                    }
                    // Every kind is delivered after each answer, even when its value did not
                    // change.
                    for (int infoId : INFO_IDS) {
                        deliver(infoId);
                    }
                }
            });
        } catch (SdkException e) {
            e.getErrorMessage();
        }
    }

    /**
     * Hands the kept config of infoId to its reporter on the main thread.
     */
    private void deliver(int infoId) {
        final AdConfigReporter reporter = reporters.get(infoId);
        JSONObject cfg = getConfig(infoId);
        if (reporter == null || cfg == null) {
            return;
        }
        // Keys that are missing read as 0.
        final AdConfigEvent event = new AdConfigEvent(cfg.optLong("seconds"), cfg.optInt("count"));
        // Posted to the main looper, so reporters run on the main thread whatever thread called.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                reporter.onConfigLoaded(event);
            }
        });
    }

    private int getVersionCode() {
        try {
            // If the package cannot be found, the request sends app version 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Calendar days since the first start, counting the first day as 1.
     */
    private static int getInstallDays(long firstStartTime) {
        Calendar first = Calendar.getInstance();
        // With no recorded first start, today is used, which gives 1.
        first.setTimeInMillis(firstStartTime > 0 ? firstStartTime : System.currentTimeMillis());
        Calendar now = Calendar.getInstance();
        // Both times are moved to local midnight, so the count is in calendar days. From 23:00 to
        // 01:00 the next day is 1 day, returned as 2.
        for (Calendar calendar : new Calendar[]{first, now}) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
        // Example: a first start three calendar days before today gives 3, returned as 4.
        int days = (int) ((now.getTimeInMillis() - first.getTimeInMillis()) / (24L * 60 * 60 * 1000));
        // A first start later than today clamps to 0, so the result is never below 1.
        return Math.max(days, 0) + 1;
    }
}
