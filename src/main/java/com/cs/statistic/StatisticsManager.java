/*
 * Sends statistics records over HTTP, with nothing stored on the device. newBuilder builds each
 * request as a POST to STAT_HOST plus STAT_PATH, with the record as the body and pkg and channel
 * params read from the static fields that initBasicInfo sets. The upload methods add log_id,
 * fun_id or option params and pass the builder to send, which queues it on the shared HttpClient.
 * If initBasicInfo has not run before the first upload, pkg and channel go out as "". getUserId
 * and getGoogleAdID are static helpers that the upload path here does not call.
 */
package com.cs.statistic;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.statistic.beans.OptionBean;
import com.cs.statistic.utiltool.UtilTool;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import net.core.Callback;
import net.core.http.HttpClient;
import net.core.http.HttpMethod;
import net.core.http.call.HttpCall;
import net.core.http.request.HttpRequest;
import net.core.http.response.HttpResponse;

import java.util.UUID;

/**
 * The statistics SDK: every record is a "||"-joined text line, sent at once to the statistics
 * server (POST /stat, the record as a text/plain body). Nothing is stored; a failed upload is
 * logged and dropped.
 */
public class StatisticsManager {
    public static final String STAT_HOST = "https://statistics.game.example";
    public static final String STAT_PATH = "/stat";
    public static final String SEPARATOR = "||";
    public static final int BASIC_INFO_LOG_ID = 19;

    public static final String PREFS_NAME = "statistics_sdk";
    public static final String KEY_USER_ID = "user_id";

    public static String sPackageName = "";
    public static String sChannel = "";
    public static String sProviderAuthority;

    public static StatisticsManager sInstance;

    public Context mContext;

    public StatisticsManager(Context context) {
        // The application context is kept so that the long-lived singleton does not hold an
        // Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads calling first at the same time get one instance; after
     * that, the context argument of later calls is ignored.
     */
    public static synchronized StatisticsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StatisticsManager(context);
        }
        return sInstance;
    }

    /**
     * Keeps the package and channel that every later record is sent with.
     */
    public static void initBasicInfo(String packageName, String channel, String providerAuthority) {
        sPackageName = packageName;
        sChannel = channel;
        sProviderAuthority = providerAuthority;
    }

    /**
     * A stable id for this install: a UUID made on first use and kept in prefs.
     */
    public static synchronized String getUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String userId = prefs.getString(KEY_USER_ID, null);
        // The method is synchronized and checks for null first, so two calls on first use cannot
        // store different ids. apply() updates the in-memory prefs at once, so the next call reads
        // the same id even before it reaches disk.
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_USER_ID, userId).apply();
        }
        return userId;
    }

    /**
     * The Google advertising id, "" when it cannot be had.
     */
    public static String getGoogleAdID(Context context) {
        try {
            // This blocks on the advertising-id service, and on the main thread it throws; the
            // catch below turns any such failure into "".
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info != null && info.getId() != null) {
                return info.getId();
            }
        } catch (Exception e) {
            UtilTool.log("getGoogleAdID: " + e);
        }
        return "";
    }

    public void enableLog(boolean enable) {
        UtilTool.enableLog(enable);
    }

    /**
     * A record that starts with its own log id (27, 28, 59, 103).
     */
    public void upLoadStaticData(String data) {
        // The log id is already the first field of data, so no log_id param is added here.
        send(newBuilder(data));
    }

    public void uploadStaticData(int logId, int funId, String data, OnInsertDBListener listener) {
        HttpRequest.RequestBuilder builder = newBuilder(data);
        builder.params.put("log_id", String.valueOf(logId));
        builder.params.put("fun_id", String.valueOf(funId));
        send(builder);
    }

    public void uploadStaticDataForOptions(int logId, int funId, String data, OnInsertDBListener listener,
                                           OptionBean option) {
        HttpRequest.RequestBuilder builder = newBuilder(data);
        builder.params.put("log_id", String.valueOf(logId));
        builder.params.put("fun_id", String.valueOf(funId));
        // option must not be null, or this throws NullPointerException. A Boolean value is sent as
        // "true" or "false".
        builder.params.put("option", String.valueOf(option.mOptionID));
        // option_value is left out when the value is null, for example an OptionBean built with a
        // null String.
        if (option.mValue != null) {
            builder.params.put("option_value", String.valueOf(option.mValue));
        }
        send(builder);
    }

    /**
     * The basic-info record 19: its nine fields after the log id, joined with "||".
     */
    public void upLoadBasicInfoStaticData(String productId, String channel, boolean playFlag, boolean inApp,
                                          String userType, boolean isNew, int versionCode, String versionName,
                                          String otherInfo) {
        StringBuilder data = new StringBuilder();
        // Example: ("p", "c", true, false, "u", true, 5, "1.0", "x") gives
        // "19||p||c||1||0||u||1||5||1.0||x". The three booleans become 1 or 0.
        data.append(BASIC_INFO_LOG_ID).append(SEPARATOR);
        data.append(productId).append(SEPARATOR);
        data.append(channel).append(SEPARATOR);
        data.append(playFlag ? 1 : 0).append(SEPARATOR);
        data.append(inApp ? 1 : 0).append(SEPARATOR);
        data.append(userType).append(SEPARATOR);
        data.append(isNew ? 1 : 0).append(SEPARATOR);
        data.append(versionCode).append(SEPARATOR);
        data.append(versionName).append(SEPARATOR);
        // A null String argument is appended as the text "null". otherInfo is last, so the record
        // has no trailing separator.
        data.append(otherInfo);
        HttpRequest.RequestBuilder builder = newBuilder(data.toString());
        // Unlike upLoadStaticData, this path sends the log id both inside the body and as a log_id
        // param.
        builder.params.put("log_id", String.valueOf(BASIC_INFO_LOG_ID));
        send(builder);
    }

    /**
     * Requests the given URL (GET) and ignores the answer.
     */
    public void uploadRequestUrl(String url) {
        HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder();
        // Unlike newBuilder, this request is a GET with no body and no pkg or channel params. The
        // whole URL is passed as the host and the path is left empty.
        builder.method = HttpMethod.GET;
        builder.setHost(url);
        builder.path = "";
        send(builder);
    }

    public HttpRequest.RequestBuilder newBuilder(String data) {
        HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder();
        builder.method = HttpMethod.POST;
        builder.setHost(STAT_HOST);
        builder.path = STAT_PATH;
        builder.params.put("pkg", sPackageName);
        builder.params.put("channel", sChannel);
        builder.headers.put("Content-Type", "text/plain");
        builder.body = data;
        return builder;
    }

    public void send(HttpRequest.RequestBuilder builder) {
        try {
            // build() can throw on a bad builder. The outer catch logs that and the record is
            // dropped.
            final HttpRequest request = builder.build();
            UtilTool.log("upload " + request.url + " " + builder.body);
            HttpClient.getInstance().enqueue(new HttpCall(request, new Callback() {
                @Override
                public void onComplete(HttpResponse response) {
                    // Any completed response is logged as uploaded, whatever its status code.
                    // Nothing is retried in either callback.
                    UtilTool.log("uploaded " + response.code);
                }

                @Override
                public void onError(Exception e) {
                    UtilTool.log("upload failed " + e);
                }
            }));
        } catch (Exception e) {
            UtilTool.log("upload failed " + e);
        }
    }
}
