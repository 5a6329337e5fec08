package abtest;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import abtest.exception.SdkException;
import net.core.Callback;
import net.core.http.HttpClient;
import net.core.http.HttpMethod;
import net.core.http.call.HttpCall;
import net.core.http.request.HttpRequest;
import net.core.http.response.HttpResponse;

/**
 * Client of the A/B config service: asks for the configs of a set of info ids and hands the answer
 * text to a listener.
 */
public class SdkClient {
    public static final String HOST = "https://abtest.game.example";
    public static final String PATH = "/abtest/config";

    /**
     * The abtest and filter ids last received, per info id: {abTestId, filterId}.
     */
    public static final Map<Integer, int[]> receivedIds = new HashMap<>();

    public final Context context;
    public final SdkConfigBuilder config;

    public SdkClient(Context context, SdkConfigBuilder config) {
        this.context = context;
        this.config = config;
    }

    /**
     * Sends one config request on the HTTP library's worker thread. The two strings are not used
     * by this client. The listener gets the body of a 2xx answer, or the status and message of any
     * other answer or failure.
     */
    public void request(String a, String b, final SdkResponseListener listener) throws SdkException {
        // Checked before anything is built, so a disabled config sends no request and the caller
        // gets SdkException instead of a listener call.
        if (!config.enabled) {
            throw new SdkException("sdk disabled");
        }
        HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder();
        builder.setHost(HOST);
        builder.path = PATH;
        builder.method = HttpMethod.GET;
        // Joins the ids with commas and no spaces: {772, 773} gives "772,773". An empty array
        // sends an empty value.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < config.infoIds.length; i++) {
            ids.append(i == 0 ? "" : ",").append(config.infoIds[i]);
        }
        builder.params.put("info_ids", ids.toString());
        builder.params.put("product_id", String.valueOf(config.productId));
        builder.params.put("product_key", config.productKey);
        builder.params.put("channel", config.channel);
        builder.params.put("country", config.country);
        builder.params.put("entrance", config.entrance);
        builder.params.put("app_version", String.valueOf(config.appVersion));
        builder.params.put("install_days", String.valueOf(config.installDays));
        builder.params.put("user_type", String.valueOf(config.userType));
        // The enum constant's name is sent as it stands, e.g. "MAIN_PACKAGE".
        builder.params.put("mode", config.mode.name());
        HttpClient.getInstance().enqueue(new HttpCall(builder.build(), new Callback() {
            @Override
            public void onComplete(HttpResponse response) {
                if (response.isSuccess()) {
                    listener.onResponse(response.body);
                } else {
                    listener.onError(response.message, response.code);
                }
            }

            @Override
            public void onError(Exception e) {
                // Failures without an HTTP answer carry code -1, so they can be told apart from a
                // status. A null message arrives as the text "null".
                listener.onError(String.valueOf(e.getMessage()), -1);
            }
        }));
    }

    /**
     * Keeps the abtest and filter ids that came with each info id.
     */
    public static void handleConfig(Context context, Object manager, int[] infoIds, int[] abTestIds, int[] filterIds) {
        synchronized (receivedIds) {
            // The three arrays are read by the same index, so abTestIds and filterIds must be at
            // least as long as infoIds. A repeated info id keeps its last pair.
            for (int i = 0; i < infoIds.length; i++) {
                receivedIds.put(infoIds[i], new int[]{abTestIds[i], filterIds[i]});
            }
        }
    }

    public interface SdkResponseListener {
        void onError(String message, int code);

        void onResponse(String json);
    }

    public static class SdkConfigBuilder {
        public enum SdkMode {
            TEST, MAIN_PACKAGE
        }

        public int productId;
        public String productKey;
        public String channel;
        public String country;
        public int installDays;
        public int userType;
        public boolean enabled;
        public int[] infoIds;
        public String entrance;
        public int appVersion;
        public SdkMode mode;

        public SdkConfigBuilder() {
        }

        public SdkConfigBuilder setInfoIds(int[] infoIds) {
            this.infoIds = infoIds;
            return this;
        }

        public SdkConfigBuilder setEntrance(String entrance) {
            this.entrance = entrance;
            return this;
        }

        public SdkConfigBuilder setAppVersion(int appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public SdkConfigBuilder setMode(SdkMode mode) {
            this.mode = mode;
            return this;
        }

        /**
         * The client holds this builder itself, not a copy, so later changes to its fields show up
         * in later requests.
         */
        public SdkClient build(Context context) {
            return new SdkClient(context, this);
        }
    }
}
