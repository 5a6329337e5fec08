/*
 * Wraps the SDK's calls to its account and payment servers on top of the net.core HTTP client. A
 * static initializer picks the account and pay hosts from a resource flag, registers them with
 * HostMap and builds the https base URLs that most request methods read. Each request starts from
 * get() or post(), which preload the client id, a timestamp and an auth header; each endpoint
 * method then sets host, path and its own params or JSON body. Synchronous methods return the
 * response or null from execute(), while the asynchronous ones enqueue an HttpCall and report
 * through a callback, some reposting onto the main looper.
 */
package com.zaltanex.gamesdk.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import net.core.Callback;
import net.core.http.HttpClient;
import net.core.http.HttpMethod;
import net.core.http.Logger;
import net.core.http.call.HttpCall;
import net.core.http.host.HostMap;
import net.core.http.request.HttpRequest;
import net.core.http.request.HttpRequest.RequestBuilder;
import net.core.http.response.HttpResponse;

import com.facebook.AccessToken;
import com.zaltanex.gamesdk.BackupDataCallback;
import com.zaltanex.gamesdk.FeedbackListener;
import com.zaltanex.gamesdk.GameSdkApi;
import com.zaltanex.gamesdk.PrintLog;
import com.zaltanex.gamesdk.StringCallback;
import com.zaltanex.gamesdk.common.common.DeviceBase64;
import com.zaltanex.gamesdk.common.exception.GameSdkException;
import com.zaltanex.gamesdk.common.exception.TokenException;
import com.zaltanex.gamesdk.operation.authorize.Oauth2;
import com.zaltanex.gamesdk.statistics.Protocol104T574;
import com.zaltanex.gamesdk.utils.ResourcesHelper;
import com.zaltanex.gamesdk.widget.GuideDialog;

import java.util.List;

import app.stats.util.PreferencesManager;
import teldevex.Base64Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only helper whose host fields are mutable statics filled once by the static initializer
 * below, so every method depends on that block having run.
 */
public class HttpUtil {

    public static final String CONFIG_URI = "/config";
    public static final String IS_OPEN_RATING_GUIDE = "is_open_rating_guide";

    public static final String ACCOUNT_REQUEST_URI = "/oauth2/me";
    public static final String REGISTER_REQUEST_URI = "/oauth2/authorize";
    public static final String FACEBOOK_AUTHORIZE_URI = "/authorize/facebook";
    public static final String FACEBOOK_FRIENDS = "/facebook/users";
    public static final String FEEDBACK_URI = "/feedback";
    public static final String BACKUP_URI = "/backup";
    public static final String UA_STATIS = "/ua/statis";
    /**
     * Bare host name without a scheme; empty until the static initializer runs, and reused as the
     * value of the explicit "host" header on account requests.
     */
    public static String ACCOUNT_HOST = "";
    /**
     * Unlike the other hosts this one already includes the scheme and is not touched by the static
     * initializer; only subsVerify and the two-argument preOrder use it.
     */
    public static String BBCPAY_PAY_HOST = "https://paygateway.gamesdk.example";
    public static String HTTPS_ACCOUNT_HOST = "";

    public static String HTTPS_PAY_HOST = "";
    public static String PAY_HOST = "";

    public static final String AUTHORIZE_TAG = "AUTHORIZE";
    public static final String VERIFY_TAG = "VERIFY";
    public static final String OPENID_TAG = "OPENID";
    public static final String PAY_TAG = "PAY";

    public static final String PAY_VERIFY_URI = "/v2/payment/verification";

    public static final String PAY_PREORDER_URI = "/v2/payment/verification/preorder";

    public static final String PAY_SHIP_URI = "/v2/payment/verification/acknowledgement";

    public static final String CONSUMABLE_CODE_URI = "/v1/consumablecode/consumption";

    public static final String CONSUMABLE_CODE_SHIP_URI = "/v1/consumablecode/consumption/acknowledgement";

    static {


        // Runs at class initialization and reads GameSdkApi.getContext() there, so the SDK context
        // has to be set before HttpUtil is first referenced.
        if (ResourcesHelper.getInstance(GameSdkApi.getContext()).getBoolean("cfg_commerce_is_new_url")) {
            ACCOUNT_HOST = "gameapi.gamesdk.example";
            PAY_HOST = "gamepayapi.gamesdk.example";
        } else {
            // Otherwise both host names come from Base64 literals, decoded here at class load.
            String host1 = "YXBpLmh1bHVqb3kuY29t";
            ACCOUNT_HOST = Base64Util.decodeBase64(host1);
            String payHost = "Z2FtZXBheWFwaS5nb21vLmNvbQ==";
            PAY_HOST = Base64Util.decodeBase64(payHost);
        }
        // Registers the chosen bare hosts with HostMap before the https forms are derived.
        HostMap.init(true, ACCOUNT_HOST, PAY_HOST);
        HTTPS_ACCOUNT_HOST = ("https://" + ACCOUNT_HOST);
        HTTPS_PAY_HOST = ("https://" + PAY_HOST);
    }


    /**
     * Returns a fresh GET builder on each call, so params never leak between requests. It carries
     * the current time in milliseconds as "timestamp", the client id, the Base64 device string and
     * the X-Auth-Token header taken from GameSdkApi.sAppSecret.
     */
    public static RequestBuilder get() {
        String device = DeviceBase64.base64(GameSdkApi.sContext);
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        requestBuilder.method = HttpMethod.GET;
        requestBuilder.setHeader(true, "X-Auth-Token", GameSdkApi.sAppSecret);
        requestBuilder.headers.put("User-Agent", "game-sdk-client/1.0");
        requestBuilder.params.put("client_id", GameSdkApi.sClientId);
        requestBuilder.params.put("device", device);
        return requestBuilder;
    }

    /**
     * Same defaults as get() but with POST and without the "device" param; callers add the device
     * themselves, either as a query param (feedback, backupData, uaStatis) or inside the JSON body
     * (the pay methods).
     */
    public static RequestBuilder post() {
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.method = HttpMethod.POST;
        requestBuilder.headers.put("User-Agent", "game-sdk-client/1.0");
        requestBuilder.setHeader(true, "X-Auth-Token", GameSdkApi.sAppSecret);
        requestBuilder.params.put("client_id", GameSdkApi.sClientId);
        requestBuilder.params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        return requestBuilder;
    }

    /**
     * Get openId by token.
     */

    public static HttpResponse getOpenId(String token) throws TokenException {
        // A null or empty token throws TokenException before any network work, so it never reaches
        // the catch block below.
        if (TextUtils.isEmpty(token)) {
            throw new TokenException("token is invalid");
        }
        try {
            // Timing starts before the builder is created, so the uploaded duration covers
            // building as well as executing the request.
            long start = System.currentTimeMillis();
            RequestBuilder requestBuilder = get();
            requestBuilder.setHost(HTTPS_ACCOUNT_HOST);
            requestBuilder.path = ACCOUNT_REQUEST_URI;
            requestBuilder.headers.put("host", ACCOUNT_HOST);
            requestBuilder.params.put("access_token", token);
            // Timing and the success event are uploaded only when execute() returns without
            // throwing.
            HttpResponse response = requestBuilder.build().execute();
            long end = System.currentTimeMillis();
            long interfaceTime = end - start;
            // Sends the elapsed milliseconds as a string under label "2"; for example, start 1000
            // and end 1350 upload "350".
            Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.interface_time, "2", interfaceTime + "");
            Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.get_openid, Protocol104T574.OPERATE_SUCCESS);
            return response;
        } catch (Exception e) {
            // Any exception is reported as a get_openid failure carrying e.toString(), and the
            // method then returns null, so callers must null-check the result.
            Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.get_openid, Protocol104T574.OPERATE_FAIL, e.toString());
        }
        return null;
    }

    /**
     * Get register url interface
     */

    public static HttpResponse authorize(String scope, String responseType) {
        // Only null is checked here; empty scope or response type strings pass through to the
        // request.
        if (null == responseType || null == scope) {
            GameSdkException.illegalArgument("responseType or scope can't be null");
        }
        try {
            long start = System.currentTimeMillis();
            RequestBuilder requestBuilder = get();
            requestBuilder.setHost(HTTPS_ACCOUNT_HOST);
            requestBuilder.path = REGISTER_REQUEST_URI;
            requestBuilder.headers.put("host", ACCOUNT_HOST);
            requestBuilder.params.put("scope", scope);
            requestBuilder.params.put("response_type", responseType);
            HttpResponse response = requestBuilder.build().execute();
            long end = System.currentTimeMillis();
            long interfaceTime = end - start;
            // Only the timing is uploaded on success, under label "1"; failures are reported under
            // au_opt rather than a dedicated authorize type.
            Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.interface_time, "1", interfaceTime + "");
            return response;
        } catch (Exception e) {
            Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.au_opt, Protocol104T574.OPERATE_FAIL, e.toString());
        }

        return null;
    }

    /**
     * Sends the social type and open id as query params on a GET to the account host; nothing is
     * uploaded to statistics, and an exception is printed and turned into a null return.
     */
    public static HttpResponse facebookAuthorize(String socialType, String openId) {
        if (null == socialType || null == openId) {
            GameSdkException.illegalArgument("socialType or openId can't be null");
        }
        try {
            RequestBuilder requestBuilder = get();
            requestBuilder.setHost(HTTPS_ACCOUNT_HOST);
            requestBuilder.path = FACEBOOK_AUTHORIZE_URI;
            requestBuilder.headers.put("host", ACCOUNT_HOST);
            requestBuilder.params.put("social_type", socialType);
            requestBuilder.params.put("openid", openId);
            return requestBuilder.build().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Get the openids of my friends who are sdk users
     */
    public static HttpResponse getFriendsOpenid(String openIds) {
        // The open ids travel as one string in a single "openids" query param, so any joining is
        // up to the caller.
        if (null == openIds) {
            GameSdkException.illegalArgument("openIds can't be null");
        }
        try {
            RequestBuilder requestBuilder = get();
            requestBuilder.setHost(HTTPS_ACCOUNT_HOST);
            requestBuilder.path = FACEBOOK_FRIENDS;
            requestBuilder.headers.put("host", ACCOUNT_HOST);
            requestBuilder.params.put("openids", openIds);
            return requestBuilder.build().execute();
        } catch (Exception e) {
            // Only the exception message is logged before returning null.
            PrintLog.e(e.getMessage());
        }
        return null;
    }

    /**
     * Sends feedback as an asynchronous JSON POST, with the device in the query string and the
     * options, text, contact and open id in the body.
     */
    public static void feedback(String openId, List<String> options, String text, String contact, FeedbackListener listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("options", new JSONArray(options));
            jsonObject.put("text", text);
            jsonObject.put("contact", contact);
            jsonObject.put("openid", openId);


            String device = DeviceBase64.base64(GameSdkApi.sContext);
            RequestBuilder requestBuilder = post();
            requestBuilder.setHost(HTTPS_ACCOUNT_HOST);
            requestBuilder.path = FEEDBACK_URI;
            requestBuilder.headers.put("host", ACCOUNT_HOST);
            requestBuilder.headers.put("Content-Type", "application/json");
            requestBuilder.params.put("device", device);
            // The JSON is serialized to a string here, so later changes to jsonObject do not
            // affect the request.
            requestBuilder.body = jsonObject.toString();

            HttpRequest httpRequest = requestBuilder.build();
            HttpCall call = new HttpCall(httpRequest, new Callback() {
                @Override
                public void onComplete(HttpResponse response) {
                    // Any completed response counts as success, whatever its status code, because
                    // the response is never inspected; the listener runs on whichever thread
                    // HttpClient delivers on.
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (listener != null) {
                        listener.onFailure(e);
                    }
                }
            });
            HttpClient.getInstance().enqueue(call);
        } catch (JSONException e) {
            PrintLog.e(e.getMessage());
            if (listener != null) {
                listener.onFailure(e);
            }
        }

    }

    /**
     * Backup data to server
     */
    public static void backupData(String openId, String name, int version, JSONObject content, final BackupDataCallback callback) {
        // The handler is bound to the main looper, so both callback paths below run on the UI
        // thread regardless of the thread that delivers the HTTP result.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        JSONObject mainObject = new JSONObject();
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            object.put("name", name);
            object.put("version", version);
            // The nested content is stored as a string field, not as a JSON object; a null content
            // throws NullPointerException out of this method, since only JSONException is caught.
            object.put("content", content.toString());
            // The data array always holds exactly one entry per call.
            array.put(object);
            mainObject.put("openid", openId);
            mainObject.put("data", array);

        } catch (JSONException e) {
            // After logging, execution continues and the request is still sent with whatever
            // fields were put before the failure.
            PrintLog.d("数据备份异常：" + e);
        }
        String base64DeviceInfo = DeviceBase64.base64(GameSdkApi.sContext);

        RequestBuilder builder = post();
        builder.setHost(HTTPS_ACCOUNT_HOST);
        builder.path = BACKUP_URI;
        builder.headers.put("Content-Type", "application/json");
        builder.params.put("device", base64DeviceInfo);
        builder.body = mainObject.toString();
        HttpRequest httpRequest = builder.build();
        HttpCall httpCall = new HttpCall(httpRequest, new Callback() {
            @Override
            public void onComplete(final HttpResponse response) {
                // Only status 200 is success; any other code reaches onFailed with that code and
                // the response message wrapped in an Exception.
                final int code = response.code;
                if (null != callback) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 200) {
                                callback.onSuccess(response.body);
                            } else {
                                callback.onFailed(code, new Exception(response.message));
                            }

                        }
                    });
                }


            }

            @Override
            public void onError(final Exception e) {
                if (null != callback) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Transport errors use -1 as the code, which no HTTP status can take,
                            // so callers can tell them apart from server replies.
                            callback.onFailed(-1, e);
                        }
                    });
                }


            }
        });
        HttpClient.getInstance().enqueue(httpCall);
    }

    /**
     * Get backup data from server
     */
    public static void getBackupData(final String names, final BackupDataCallback callback) {
        // Captured on the calling thread but bound to the main looper, so every callback below
        // runs on the UI thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // The whole sequence runs on ExecutorHelper because it obtains a token and then calls the
        // synchronous execute() in turn.
        ExecutorHelper.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                String accessToken;
                // A current, unexpired Facebook token is exchanged through
                // Oauth2.facebookAuthorize; otherwise Oauth2.authorize() supplies the token. This
                // step is outside the try block, so its exceptions are not turned into onFailed.
                AccessToken accessTokenFacebook = AccessToken.getCurrentAccessToken();
                if (accessTokenFacebook != null && !accessTokenFacebook.isExpired()) {
                    accessToken = Oauth2.facebookAuthorize(accessTokenFacebook.getToken());
                } else {
                    accessToken = Oauth2.authorize();
                }
                try {
                    RequestBuilder builder = get();
                    builder.setHost(HTTPS_ACCOUNT_HOST);
                    builder.path = BACKUP_URI;
                    builder.params.put("names", names);
                    builder.params.put("access_token", accessToken);
                    HttpRequest httpRequest = builder.build();
                    // Runs inline on the executor thread; the result is copied into final locals
                    // so the posted runnables can read them.
                    final HttpResponse response = httpRequest.execute();
                    final int code = response.code;
                    final String body = response.body;
                    if (code == 200) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The callback is invoked without a null check here, so callers
                                // must pass one.
                                callback.onSuccess(body);
                            }
                        });
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed(code, new Exception(response.message));
                            }
                        });


                    }
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // As in backupData, -1 marks an exception rather than an HTTP status.
                            callback.onFailed(-1, e);
                        }
                    });
                }
            }
        });


    }

    /**
     * verify request interface.
     */

    public static HttpResponse payVerify(String orderId, String openId, String packageName, String productId,
                                         String token, String price, String paymentVerificationId) {
        // Only orderId, packageName, productId and token are checked for emptiness; openId, price
        // and the verification id are not checked.
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(token)) {
            GameSdkException.illegalArgument("orderId or openId or packageName or productId or token can not be null");
        }
        try {
            JSONObject jo = new JSONObject();
            jo.put("packageName", packageName);
            jo.put("productId", productId);
            jo.put("token", token);
            jo.put("orderId", orderId);
            jo.put("price", price);
            // With org.json, putting a null value removes the key, so a null price or verification
            // id is simply left out of the payload.
            jo.put("verificationId", paymentVerificationId);
            JSONObject job = new JSONObject();

            job.put("openId", openId);
            // The pay type is the fixed literal, and the product details are nested under
            // "payload" rather than sent at the top level.
            job.put("payType", "GOOGLE_PRODUCT_PURCHASE");
            job.put("payload", jo);
            String device = DeviceBase64.base64(GameSdkApi.sContext);
            // Here the Base64 device string goes in the JSON body, not in the query params as on
            // the account endpoints.
            job.put("device", device);
            PrintLog.e("payVerification : " + job);

            long start = System.currentTimeMillis();
            RequestBuilder requestBuilder = post();
            // Pay endpoints go to the pay host, and no explicit "host" header is added, unlike the
            // account requests.
            requestBuilder.setHost(HTTPS_PAY_HOST);
            requestBuilder.path = PAY_VERIFY_URI;
            requestBuilder.headers.put("Content-Type", "application/json");
            requestBuilder.body = job.toString();
            HttpRequest request = requestBuilder.build();
            HttpResponse response = request.execute();
            long end = System.currentTimeMillis();
            long interfaceTime = end - start;
            // Timing uses label "5", and it is uploaded only after a successful execute().
            Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.interface_time, "5", interfaceTime + "");
            return response;

        } catch (JSONException e) {
            // A JSON failure is only logged, with no statistics upload, and the method falls
            // through to return null.
            PrintLog.e("Http.java PayVerify", e.toString());
        } catch (Exception e) {
            // Any other failure is uploaded under gp_pay_check with status "0" before returning
            // null.
            Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_check, "0", e.toString());
        }
        return null;
    }

    /**
     * Three-argument preorder for the product pay type on the pay host; unlike payVerify it does
     * no argument checks, and its payload holds only the package name and product id. Timing uses
     * label "6".
     */
    public static HttpResponse preOrder(String openId, String packageName, String productId) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("packageName", packageName);
            jo.put("productId", productId);
            JSONObject job = new JSONObject();

            job.put("payType", "GOOGLE_PRODUCT_PURCHASE");
            job.put("openId", openId);
            job.put("payload", jo);
            String device = DeviceBase64.base64(GameSdkApi.sContext);
            job.put("device", device);
            PrintLog.e("payOrder : " + job);

            long start = System.currentTimeMillis();
            RequestBuilder requestBuilder = post();
            requestBuilder.setHost(HTTPS_PAY_HOST);
            requestBuilder.path = PAY_PREORDER_URI;
            requestBuilder.headers.put("Content-Type", "application/json");
            requestBuilder.body = job.toString();
            HttpRequest request = requestBuilder.build();
            HttpResponse response = request.execute();
            long end = System.currentTimeMillis();
            long interfaceTime = end - start;
            Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.interface_time, "6", interfaceTime + "");
            return response;

        } catch (JSONException e) {
            PrintLog.e("Http.java PayVerify", e.toString());
        } catch (Exception e) {
            Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_preorder, "0", e.toString());
        }
        return null;
    }

    /**
     * Acknowledges delivery by sending only the verification id in the payload; timing uses label
     * "7", and failures are uploaded under gp_pay_delivery.
     */
    public static HttpResponse payDeliveryVerify(String openId, String paymentVerificationId) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("verificationId", paymentVerificationId);
            JSONObject job = new JSONObject();
            job.put("payType", "GOOGLE_PRODUCT_PURCHASE");
            job.put("openId", openId);
            job.put("payload", jo);
            String device = DeviceBase64.base64(GameSdkApi.sContext);
            job.put("device", device);
            PrintLog.e("deliveryVerification : " + job);
            long start = System.currentTimeMillis();
            RequestBuilder requestBuilder = post();
            requestBuilder.setHost(HTTPS_PAY_HOST);
            requestBuilder.path = PAY_SHIP_URI;
            requestBuilder.headers.put("Content-Type", "application/json");
            requestBuilder.body = job.toString();
            HttpRequest request = requestBuilder.build();
            HttpResponse response = request.execute();
            long end = System.currentTimeMillis();
            long interfaceTime = end - start;
            Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.interface_time, "7", interfaceTime + "");
            return response;

        } catch (JSONException e) {
            PrintLog.e("Http.java PayVerify", e.toString());
        } catch (Exception e) {
            Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_delivery, "0", e.toString());
        }
        return null;
    }

    /**
     * Unlike payDeliveryVerify, the code sits at the top level of the body with no payload and no
     * device field, and the request goes to the consumable-code acknowledgement path. Timing uses
     * label "8", but failures share the gp_pay_delivery type.
     */
    public static HttpResponse patcherDeliveryVerify(String openId, String code) {
        try {
            JSONObject job = new JSONObject();
            job.put("payType", "GOOGLE_PRODUCT_PURCHASE");
            job.put("openId", openId);
            job.put("code", code);
            PrintLog.e("deliveryVerification : " + job);

            long start = System.currentTimeMillis();
            RequestBuilder requestBuilder = post();
            requestBuilder.setHost(HTTPS_PAY_HOST);
            requestBuilder.path = CONSUMABLE_CODE_SHIP_URI;
            requestBuilder.headers.put("Content-Type", "application/json");
            requestBuilder.body = job.toString();
            HttpRequest request = requestBuilder.build();
            HttpResponse response = request.execute();
            long end = System.currentTimeMillis();
            long interfaceTime = end - start;
            Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.interface_time, "8", interfaceTime + "");
            return response;

        } catch (JSONException e) {
            PrintLog.e("Http.java PayVerify", e.toString());
        } catch (Exception e) {
            Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_delivery, "0", e.toString());
        }
        return null;
    }

    /**
     * Redeems a consumable code asynchronously. The device is added as the JSON object from
     * DeviceBase64.device() instead of the Base64 string, and no pay type is sent.
     */
    public static void patcher(String openId, String code, final Callback listener) {
        try {
            JSONObject job = new JSONObject();
            job.put("openId", openId);
            job.put("code", code);
            JSONObject device = DeviceBase64.device(GameSdkApi.sContext);
            job.put("device", device);
            PrintLog.e("patcherObject : " + job);

            RequestBuilder requestBuilder = post();
            requestBuilder.setHost(HTTPS_PAY_HOST);
            requestBuilder.path = CONSUMABLE_CODE_URI;
            requestBuilder.headers.put("Content-Type", "application/json");
            requestBuilder.body = job.toString();
            HttpRequest request = requestBuilder.build();
            HttpCall call = new HttpCall(request, new Callback() {
                @Override
                public void onComplete(HttpResponse response) {
                    // Both results are forwarded to the listener without a null check, so a
                    // listener is required once the call is enqueued; the null check in the catch
                    // covers only the synchronous JSON failure.
                    listener.onComplete(response);
                }

                @Override
                public void onError(Exception e) {
                    listener.onError(e);
                }
            });
            HttpClient.getInstance().enqueue(call);

        } catch (JSONException e) {
            PrintLog.e("Http.java PayVerify", e.toString());
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    /**
     * Check is server host returned http response
     *
     * @param response return http response
     * @return true is server host
     */

    public static Boolean isServerHost(HttpResponse response) {
        // A null response or an empty source gives false; otherwise the result is true only for
        // the exact, case-sensitive value "server". The boxed Boolean returned is never null.
        if (response == null) {
            return false;
        }
        String source = response.source;
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        PrintLog.d(source);
        return source.equals("server");
    }

    /**
     * Builds the FAQ URL by plain concatenation with no URL encoding. The timestamp is taken at
     * call time, so each call yields a different string.
     */
    public static String getFAQ() {
        return HTTPS_ACCOUNT_HOST + "/faq?client_id=" + GameSdkApi.sClientId + "&device="
                + DeviceBase64.base64(GameSdkApi.sContext) + "&timestamp=" + System.currentTimeMillis();
    }

    /**
     * Posts an asynchronous statistics ping whose body is {} when openId is null or empty, and
     * {"openid": ...} otherwise. The callback is handed to HttpCall unchanged.
     */
    public static void uaStatis(String openId, Callback callback) {
        String device = DeviceBase64.base64(GameSdkApi.sContext);

        JSONObject jo = new JSONObject();
        if (!TextUtils.isEmpty(openId)) {
            try {
                jo.put("openid", openId);
            } catch (JSONException e) {
            }
        }

        RequestBuilder requestBuilder = post();
        requestBuilder.setHost(HTTPS_ACCOUNT_HOST);
        requestBuilder.path = UA_STATIS;
        requestBuilder.headers.put("Content-Type", "application/json");
        requestBuilder.params.put("device", device);
        requestBuilder.body = jo.toString();
        HttpRequest request = requestBuilder.build();
        HttpCall call = new HttpCall(request, callback);
        HttpClient.getInstance().enqueue(call);
    }

    /**
     * Fetches the named config with a GET to the account host. Status 200 passes the body to
     * onSuccess, any other status passes the code and body to onFailure, and transport errors give
     * -1 with the exception message. Callbacks are not reposted to the main thread.
     */
    public static void getConfigs(String configName, final StringCallback stringCallback) {
        RequestBuilder requestBuilder = get();
        requestBuilder.setHost(HTTPS_ACCOUNT_HOST);
        requestBuilder.path = CONFIG_URI;
        requestBuilder.params.put("config_names", configName);

        HttpRequest request = requestBuilder.build();
        HttpCall call = new HttpCall(request, new Callback() {
            @Override
            public void onComplete(HttpResponse response) {
                int code = response.code;
                if (code == 200) {
                    stringCallback.onSuccess(response.body);
                } else {
                    stringCallback.onFailure(code, response.body);
                }
            }

            @Override
            public void onError(Exception e) {
                stringCallback.onFailure(-1, e.getMessage());

            }
        });

        HttpClient.getInstance().enqueue(call);
    }

    /**
     * Shows the rating guide at most until the user has rated. The persisted IS_RATED flag
     * short-circuits before any network call; otherwise the remote config decides, and failures or
     * malformed JSON are dropped silently.
     */
    public static void ratingGuide(final Activity activity, final String fbPageId) {
        boolean isRated = PreferencesManager.getInstance(GameSdkApi.getContext()).getBoolean(GuideDialog.IS_RATED, false);
        PrintLog.d("isRated = " + isRated);
        if (isRated) {
            return;
        }

        HttpUtil.getConfigs(IS_OPEN_RATING_GUIDE, new StringCallback() {
            @Override
            public void onFailure(int code, String body) {
            }

            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // optBoolean defaults to false, so a body without the key hides the guide.
                    // With org.json, {"is_open_rating_guide":true} and
                    // {"is_open_rating_guide":"true"} both give true.
                    boolean isOpen = jsonObject.optBoolean(IS_OPEN_RATING_GUIDE, false);
                    PrintLog.d("isOpen = " + isOpen);
                    if (isOpen) {
                        // The config callback arrives on HttpClient's delivery thread, and Android
                        // dialogs must be shown from the UI thread, hence the repost.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                GuideDialog guideDialog = new GuideDialog(activity, fbPageId);
                                guideDialog.show();
                            }
                        });
                    }
                } catch (JSONException ignored) {
                }
            }
        });

    }

    /**
     * Subscription verification against the separate pay gateway. The request is DES-marked
     * through X-Crypto and desSecretKey, and it is signed with its own client id and signature key
     * read from resources. The open id travels in the X-Account-Id header, and no statistics are
     * uploaded.
     */
    public static HttpResponse subsVerify(String openId, String orderId, String packageName, String productId,
                                          String token, String price, String tranId) {
        // Only packageName, productId and token are checked; orderId, price and tranId are not.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(token)) {
            GameSdkException.illegalArgument("orderId or packageName or productId or token can not be null");
        }
        try {
            JSONObject device = DeviceBase64.device(GameSdkApi.sContext);
            // This path is a local literal, not one of the class constants.
            String PAY_SUBS_VERIFY_URI = "/api/v2/google/verification/subscription";

            JSONObject jo = new JSONObject();
            jo.put("device", device);
            jo.put("tran_id", tranId);
            jo.put("order_id", orderId);
            jo.put("package_name", packageName);
            jo.put("token", token);
            jo.put("price", price);

            // The builder is built from scratch instead of with post(), so neither X-Auth-Token
            // nor GameSdkApi.sClientId is set on this request.
            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.method = HttpMethod.POST;
            requestBuilder.headers.put("X-Crypto", "des");
            requestBuilder.desSecretKey = ResourcesHelper.getInstance(GameSdkApi.sContext).getString("bbcget_pay_des_secret_key");
            String temp = ResourcesHelper.getInstance(GameSdkApi.sContext).getString("bbcget_pay_client_id");
            requestBuilder.params.put("client_id", temp);
            requestBuilder.params.put("timestamp", String.valueOf(System.currentTimeMillis()));
            requestBuilder.setHeader(true, "X-Signature", ResourcesHelper.getInstance(GameSdkApi.sContext).getString("bbcget_pay_signature_key"));
            requestBuilder.setHost(BBCPAY_PAY_HOST);
            requestBuilder.path = PAY_SUBS_VERIFY_URI;
            requestBuilder.headers.put("Content-Type", "application/json");
            requestBuilder.body = jo.toString();
            requestBuilder.headers.put("X-Account-Id", openId);

            HttpRequest request = requestBuilder.build();
            HttpResponse response = request.execute();
            return response;

        } catch (JSONException e) {
            Logger.logErrorWithTag("Http.java PayVerify", e.toString());
        } catch (Exception e) {
            Logger.logErrorWithTag("Http.java PayVerify", e.toString());
        }
        return null;
    }

    /**
     * Two-argument overload for subscription preorders on the gateway host, distinct from the
     * three-argument product preorder on the pay host. It shares the DES and signature setup of
     * subsVerify, and both catches only log before returning null.
     */
    public static HttpResponse preOrder(String openId, String productId) {
        try {
            JSONObject device = DeviceBase64.device(GameSdkApi.sContext);
            String PAY_SUBS_PREORDER_URI = "/api/v2/google/preorder";

            JSONObject jo = new JSONObject();
            jo.put("device", device);
            jo.put("tran_purpose", "PRODUCT_SUBSCRIPTION");
            // The amount is the integer 1 rather than a string, alongside the fixed purpose, body
            // and detail texts.
            jo.put("amount", 1);
            jo.put("product_id", productId);
            jo.put("body", "this is from game");
            jo.put("detail", "detail");

            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.method = HttpMethod.POST;
            requestBuilder.headers.put("X-Crypto", "des");
            requestBuilder.desSecretKey = ResourcesHelper.getInstance(GameSdkApi.sContext).getString("bbcget_pay_des_secret_key");
            String temp = ResourcesHelper.getInstance(GameSdkApi.sContext).getString("bbcget_pay_client_id");
            requestBuilder.params.put("client_id", temp);
            requestBuilder.params.put("timestamp", String.valueOf(System.currentTimeMillis()));
            requestBuilder.setHeader(true, "X-Signature", ResourcesHelper.getInstance(GameSdkApi.sContext).getString("bbcget_pay_signature_key"));
            requestBuilder.setHost(BBCPAY_PAY_HOST);
            requestBuilder.path = PAY_SUBS_PREORDER_URI;
            requestBuilder.headers.put("Content-Type", "application/json");
            requestBuilder.body = jo.toString();
            requestBuilder.headers.put("X-Account-Id", openId);

            HttpRequest request = requestBuilder.build();
            HttpResponse response = request.execute();
            return response;

        } catch (JSONException e) {
            Logger.logErrorWithTag("Http.java PayVerify", e.toString());
        } catch (Exception e) {
            Logger.logErrorWithTag("Http.java PayVerify", e.toString());
        }
        return null;
    }

}
