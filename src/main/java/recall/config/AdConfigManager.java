/*
 * Requests remote configuration for two info ids from an A/B-test SDK client and caches the parts
 * the recall features use. fetchConfig puts country, channel, product data and days since install
 * into a SdkConfigBuilder and sends one request. On response it stores a notification config array
 * and a mini activity config array in PrefsStore under fixed keys. The filter and test ids read
 * from each info block go into the shared static arrays, slot 0 for the first info id and slot 1
 * for the second. Those arrays are then handed to SdkClient.handleConfig together with this
 * singleton.
 */
package recall.config;

import android.content.Context;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import abtest.SdkClient;
import abtest.SdkClient.SdkConfigBuilder;
import abtest.SdkClient.SdkResponseListener;
import abtest.exception.SdkException;
import common.util.RecallManager;
import recall.RecallSdk;

public class AdConfigManager {

    /**
     * Indexed in step with infoIds. -1 means no block for that id has been read yet, while a block
     * without the key sets 0 because optInt defaults to 0.
     */
    public static int[] filterIds = {-1, -1};
    public static int[] abTestIds = {-1, -1};
    public static final int[] infoIds = {446, 449};
    public static AdConfigManager instance;

    public JSONObject datas = new JSONObject();
    public Context context;

    /**
     * The context given on the first call is kept; later calls return the same object and ignore
     * their argument.
     */
    public static AdConfigManager getInstance(final Context context) {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager(context);
                }
            }
        }
        return instance;
    }

    public AdConfigManager(final Context context) {
        this.context = context;
    }

    public void fetchConfig() {


        String countryCode = null;
        String country = RecallManager.getCountry(this.context);
        // An empty or null country falls back to "us", which is sent uppercased as "US".
        if (TextUtils.isEmpty(country)) {
            countryCode = "us";
        } else {
            countryCode = country;
        }

        final RecallSdk recallSdk = RecallManager.config;
        SdkConfigBuilder builder = new SdkConfigBuilder();
        builder.setInfoIds(infoIds);
        builder.productId = recallSdk.productId;
        builder.productKey = recallSdk.productKey;
        builder.channel = RecallManager.getChannel(this.context);
        builder.country = countryCode.toUpperCase();
        builder.setEntrance(recallSdk.entrance);
        builder.setAppVersion(recallSdk.appVersion);
        builder.setMode(DebugFlags.hasAbTestFile() ? SdkConfigBuilder.SdkMode.TEST : SdkConfigBuilder.SdkMode.MAIN_PACKAGE);

        long startTime = RecallManager.config.installTime;
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(startTime);
        // Both times are cut back to local midnight so the difference counts calendar days.
        calendar1.set(Calendar.HOUR_OF_DAY, 0);
        calendar1.set(Calendar.MINUTE, 0);
        calendar1.set(Calendar.SECOND, 0);
        calendar1.set(Calendar.MILLISECOND, 0);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(System.currentTimeMillis());
        calendar2.set(Calendar.HOUR_OF_DAY, 0);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.MILLISECOND, 0);

        // Dividing by 24 hours and rounding, not truncating, keeps a daylight-saving day of 23 or
        // 25 hours counted as one day: 23/24 is about 0.96, which rounds to 1.
        int day = (int) Math.round((calendar2.getTime().getTime() - calendar1.getTime().getTime()) / (1000 * 60 * 60 * 24.0));

        // A future install time gives a negative day count, clamped to 0, so the value is at least
        // 1; installing yesterday at 23:00 and running today at 01:00 gives 1 day and installDays
        // 2.
        builder.installDays = (day > 0 ? day : 0) + 1;
        // 1 for a new user, 2 otherwise.
        builder.userType = RecallManager.config.newUser ? 1 : 2;

        builder.enabled = true;

        SdkClient sdkClient = builder.build(this.context);
        try {
            sdkClient.request("", "", new SdkResponseListener() {
                @Override
                public void onError(String message, int code) {

                }

                @Override
                public void onResponse(String response) {
                    PrefsStore prefs = PrefsStore.getInstance();

                    try {
                        JSONObject result = new JSONObject(response);
                        // After a parse failure, datas keeps the previous response, or stays
                        // empty if there was none.
                        datas = result.getJSONObject("datas");
                    } catch (JSONException e) {
                        // unreadable response, the previous data stays
                    }

                    try {
                        // A missing infos_446 block throws here and skips this section but not the
                        // next one, so each info block is handled on its own.
                        JSONObject jsoninfos = datas.getJSONObject("infos_446");

                        filterIds[0] = jsoninfos.optInt("filter_id");
                        abTestIds[0] = jsoninfos.optInt("abtest_id");

                        JSONArray cfgs = jsoninfos.optJSONArray("cfgs");

                        // A missing "cfgs" array is treated like an empty one.
                        if (cfgs != null && cfgs.length() > 0) {
                            JSONArray notiDatas = new JSONArray();
                            for (int i = 0; i < cfgs.length(); i++) {
                                JSONObject object = cfgs.getJSONObject(i);
                                // Entries are stored by their 1-based copy_ordinal, or by their
                                // position when it is missing. Gaps in the ordinals leave null
                                // slots that count toward the length.
                                notiDatas.put(object.optInt("copy_ordinal", i + 1) - 1, object);
                            }

                            // The random starting index is chosen only once per install: the flag
                            // is set on the first non-empty config, and later fetches only
                            // overwrite the stored array.
                            boolean isReset = prefs.prefs.getBoolean("key_reset_noti_data", false);
                            if (!isReset) {
                                prefs.prefs.edit().putBoolean("key_reset_noti_data", true).apply();
                                // nextInt takes the full array length, gap slots included, so an
                                // array of length 3 yields 0, 1 or 2.
                                int randomIndex = new Random().nextInt(notiDatas.length());
                                prefs.prefs.edit().putInt("key_notification_data_index", randomIndex).apply();
                            }

                            String notificationDataStr = notiDatas.toString();
                            prefs.prefs.edit().putString("key_notification_data", notificationDataStr).apply();
                        }
                    } catch (JSONException e) {
                        // no notification config in the response
                    }

                    try {
                        JSONObject jsoninfos = datas.getJSONObject("infos_449");
                        filterIds[1] = jsoninfos.optInt("filter_id");
                        abTestIds[1] = jsoninfos.optInt("abtest_id");

                        JSONArray cfgs = jsoninfos.optJSONArray("cfgs");
                        if (cfgs != null && cfgs.length() > 0) {
                            // Unlike the notification array, this one is stored as received, in
                            // response order, and MiniShowManager reads it back from this key.
                            String miniDataStr = cfgs.toString();
                            prefs.prefs.edit().putString("key_mini_activity_data", miniDataStr).apply();
                        }
                    } catch (JSONException e) {
                        // no mini activity config in the response
                    }

                    // Runs even when parsing failed, passing whatever ids were set, including the
                    // -1 defaults.
                    SdkClient.handleConfig(context, instance, infoIds, abTestIds, filterIds);
                }
            });
        } catch (SdkException e) {
            e.getErrorMessage();
        }
    }
}
