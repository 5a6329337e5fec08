package app.olduser;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cs.bd.commerce.util.LogUtils;

import net.core.http.HttpMethod;
import net.core.http.request.HttpRequest;
import net.core.http.response.HttpResponse;

import org.json.JSONObject;

import core.sdk.device.info.DeviceInfo;
import callback.CompleteCallback;
import model.GpOrganicStatus;
import teldevex.BuySdkHolder;
import teldevex.TeldeVexPrefs;

/**
 * 查询用户类型. The server path asks the buy table (GET /usertype) and keeps a known answer as the
 * user tag; the tag path reads that kept tag.
 */
public class UserTypeQuery {

    public static final String HOST = "https://buychannel.game.example";

    public static UserTypeQuery instance;

    public static synchronized UserTypeQuery getInstance(Context context) {
        if (instance == null) {
            instance = new UserTypeQuery(context.getApplicationContext());
        }
        return instance;
    }

    public final Context context;
    public final SharedPreferences prefs;

    public UserTypeQuery(Context context) {
        this.context = context;
        this.prefs = TeldeVexPrefs.getInstance(context).prefs;
    }

    /**
     * Returns the status, or null when it is unknown or the query failed; the callback is called
     * before returning either way. The server path blocks, so it runs off the main thread.
     */
    public GpOrganicStatus queryUserType(CompleteCallback callback, boolean server) {
        GpOrganicStatus status = null;
        try {
            // The server path blocks on the network. The tag path only reads what an earlier
            // server answer kept.
            String name = server ? queryServer() : prefs.getString("usertag_status", null);
            if (!TextUtils.isEmpty(name)) {
                // A name that is not a GpOrganicStatus constant throws here, so it is never stored
                // and the result is null.
                status = GpOrganicStatus.valueOf(name);
                // Only server answers are written; the tag path never changes the kept tag.
                if (server) {
                    prefs.edit().putString("usertag_status", name).commit();
                }
            }
        } catch (Exception e) {
            LogUtils.w("buychannelsdk", "[UserTypeQuery::queryUserType] server=" + server, e);
        }
        // Runs on success, on an unknown status and on failure alike.
        callback.onComplete();
        return status;
    }

    /**
     * The status name the server answers, "" for unknown.
     */
    public String queryServer() throws Exception {
        HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder();
        builder.method = HttpMethod.GET;
        builder.setHost(HOST);
        builder.path = "/usertype";
        builder.params.put("did", DeviceInfo.getDid(context));
        builder.params.put("product_id", BuySdkHolder.getInstance(context).initParams.mProductId);
        HttpResponse response = builder.build().execute();
        // A failed response throws, and queryUserType logs it and returns null.
        if (!response.isSuccess()) {
            throw new IllegalStateException("usertype " + response.code);
        }
        // optString gives "" when "status" is missing, which reads as unknown.
        return new JSONObject(response.body).optString("status");
    }
}
