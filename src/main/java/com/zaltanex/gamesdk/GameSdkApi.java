/*
 * Static entry point through which a game reaches the SDK. init stores the application context and
 * the client credentials from Machine.getClientInfo, and can also set up statistics, Facebook and
 * billing; most other methods pass their arguments straight on to PayService, FacebookSdkManager,
 * HttpUtil, OpenId, ZaltanexEventReport or Protocol105. All state lives in static fields that
 * every caller shares, chiefly sContext, which enableTest, getDeviceInfo, upStatic and initUpCount
 * read, so init (or GameApplication.onCreate, which also sets sContext) must run before them.
 * Purchase calls check the open id before handing an OrderInfo to PayService. upStatic limits its
 * upload with counters kept in the default SharedPreferences.
 */
package com.zaltanex.gamesdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import net.core.Callback;
import net.core.http.Logger;
import net.core.http.response.HttpResponse;

import app.sdk.bootstrap.ActivityTracker;

import com.cs.bd.teldevex.TeldeVexApi;
import com.cs.bd.teldevex.BuySdkInitParams;
import com.cs.statistic.utiltool.UtilTool;
import com.zaltanex.gamesdk.common.bean.ZaltanexUser;
import com.zaltanex.gamesdk.common.bean.OrderInfo;
import com.zaltanex.gamesdk.common.common.DeviceBase64;
import com.zaltanex.gamesdk.common.common.Machine;
import com.zaltanex.gamesdk.common.exception.GameSdkException;
import com.zaltanex.gamesdk.event.ZaltanexEventReport;
import com.zaltanex.gamesdk.facebook.FacebookSdkManager;
import com.zaltanex.gamesdk.facebook.callback.FacebookGetFriendsCallback;
import com.zaltanex.gamesdk.facebook.callback.FacebookInviteCallback;
import com.zaltanex.gamesdk.facebook.callback.FacebookLoginCallback;
import com.zaltanex.gamesdk.facebook.callback.FacebookPermissionRequestCallback;
import com.zaltanex.gamesdk.facebook.callback.FacebookShareCallback;
import com.zaltanex.gamesdk.http.HttpUtil;
import com.zaltanex.gamesdk.operation.authorize.Oauth2;
import com.zaltanex.gamesdk.operation.openid.OpenId;
import com.zaltanex.gamesdk.pay.PayService;
import com.zaltanex.gamesdk.pay.callback.DeliveryListener;
import com.zaltanex.gamesdk.pay.callback.IPayListener;
import com.zaltanex.gamesdk.pay.callback.PatcherListener;
import com.zaltanex.gamesdk.pay.callback.SkuDetailListener;
import com.zaltanex.gamesdk.pay.core.PayException;
import com.zaltanex.gamesdk.pay.core.PayHelper;
import com.zaltanex.gamesdk.pay.core.PayResult;
import com.zaltanex.gamesdk.pay.core.SkuDetail;
import com.zaltanex.gamesdk.pay.verify.Delivery;
import com.zaltanex.gamesdk.pay.verify.Patcher;
import com.zaltanex.gamesdk.statistics.AbsBaseStatistic;
import com.zaltanex.gamesdk.statistics.Protocol105;
import com.zaltanex.gamesdk.statistics.Protocol19;
import com.zaltanex.gamesdk.utils.ResourcesHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GameSdkApi {
    /**
     * Client id, app secret and RSA public key come from the three slots of the array returned by
     * Machine.getClientInfo in init; a public key equal to "-1" makes init skip billing setup.
     */
    public static String         sClientId;
    public static String         sAppSecret;
    public static String         sDesKey;
    public static String         sBase64PublicKey;
    /**
     * When true, init also sets up AbsBaseStatistic, the Protocol19 schedule and Facebook; when
     * false, all three are skipped.
     */
    public static boolean needInitStatic     = true;

    /**
     * Application context read by the statistics, preference and device-info calls; both init and
     * GameApplication.onCreate assign it.
     */
    public static Context              sContext;

    public static final String USER_AGENT  = "User-Agent";
    public static final String USER_SIGN   = "X-Auth-Token";
    public static final String DEFAULT_HEADER = "game-sdk-client/1.0";

    /**
     * Keys in the default SharedPreferences: the day of month the count belongs to, the time of
     * the last successful upload made with an open id, and the number of successful uploads on
     * that day.
     */
    public static final String FUN_PLAY_GAME_UP_DAY = "FUN_PLAY_GAME_UP_DAY";
    public static final String FUN_PLAY_GAME_UP_TIME = "FUN_PLAY_GAME_UP_TIME";
    public static final String FUN_PLAY_GAME_UP_COUNTS = "FUN_PLAY_GAME_UP_COUNTS";

    /**
     * isInner is set to true by every init; isTest changes only through enableTest; isUp stays
     * true while an upStatic request is in flight and is cleared in both callback branches.
     */
    public static boolean isInner;
    public static boolean isTest;
    public static boolean isUp;

    /**
     * 初始化游戏，必须在使用游戏SDK前调用
     */
    public static void init(Application application) {

        // Stored first because the statistics and preference code reached later in this method
        // reads the static context.
        sContext = application;
        setInner(true);

        // Debug logging is switched on only when a gamesdk directory exists at the external
        // storage root; if it is missing, the logging state is left as it was.
        File     file     = new File(Environment.getExternalStorageDirectory() + "/gamesdk");
        if (file.exists()) {
            enableLog(true);
        }

        //初始化内部静态信息
        if (needInitStatic) {
            AbsBaseStatistic.init(application);
            // A product id equal to "-1" leaves the scheduled Protocol19 statistics off, while
            // AbsBaseStatistic is still initialised.
            if (!"-1".equals(Protocol19.getProductId(sContext))) {
                Protocol19.getInstance(sContext).setupScheduleStatistics();
            }
            // Class.forName checks whether the Facebook SDK is on the classpath, so a game built
            // without it logs a message and skips FacebookSdkManager instead of failing.
            try {
                Class.forName("com.facebook.FacebookSdk");
                FacebookSdkManager.init(application);
            } catch (ClassNotFoundException e) {
                PrintLog.d("did not compile facebook sdk");
            }
        }
        // clientInfo: [0] client id, [1] app secret, [2] base64 public key
        String[] clientInfo = Machine.getClientInfo(application);
        sClientId = clientInfo[0];
        sAppSecret = clientInfo[1];
        sBase64PublicKey = clientInfo[2];

        // The checks run in the order client id, secret, key, and each empty value is reported
        // through GameSdkException.illegalArgument.
        if (TextUtils.isEmpty(sClientId)) {
            GameSdkException.illegalArgument("application game_app_clientid can not be empty ");
        }

        if (TextUtils.isEmpty(sAppSecret)) {
            GameSdkException.illegalArgument("application"
                    + "game_app_secret can not be empty ");
        }
        if (TextUtils.isEmpty(sBase64PublicKey)) {
            GameSdkException.illegalArgument("application"
                    + "game_rsa_publicKey can not be empty ");
        }

        // Billing is set up with the public key unless the key equals "-1".
        if (!"-1".equals(sBase64PublicKey)) {
            PayService.paySetup(application, sBase64PublicKey);
        }

        String currentProcessName = getCurrentProcessName(application);
        // Pending events are uploaded only when this runs in the main process, whose name equals
        // the package name; a secondary process, or a null name from getCurrentProcessName, skips
        // the upload.
        if (currentProcessName != null && currentProcessName.equals(application.getPackageName())) {
            ZaltanexEventReport.uploadAll();
        }

        // 注册Activity生命周期监听
        application.registerActivityLifecycleCallbacks(new ActivityTracker());
        PrintLog.d("game sdk init success");
    }

    /**
     * 初始化买量渠道
     */
    public static void initTeldeVex(final Application context) {
        // Throws NumberFormatException if the "zaltanex_45function_id" resource is not an
        // integer.
        TeldeVexApi.init(context,
                new BuySdkInitParams.Builder("200",
                        Integer.valueOf(ResourcesHelper.getInstance(context)
                                .getString("zaltanex_45function_id")),
                        ResourcesHelper.getInstance(context).getString("cfg_commerce_cid"),
                        new BuySdkInitParams.IProtocal19Handler() {
                            // Handler passed to TeldeVexApi; when it is invoked, it uploads the
                            // Protocol19 basic info through the instance bound to the context
                            // given to initTeldeVex.
                            @Override
                            public void uploadProtocal19() {
                                Protocol19.getInstance(context).uploadBasicInfoStaticData();
                            }
                        }, false,
                        ResourcesHelper.getInstance(context).getString("cfg_commerce_ad_request_product_key")
                        , ResourcesHelper.getInstance(context).getString("cfg_commerce_ad_request_access_key")
                        )
                        .build());
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * 日志模块
     */
    public static void enableLog(boolean enable) {
        // Turns three separate loggers on or off together: PrintLog, the HTTP Logger and the
        // statistics UtilTool.
        PrintLog.enable(enable);
        Logger.enabled = enable;
        UtilTool.enableLog(enable);
    }

    /**
     * Does nothing if called before sContext is set. Otherwise it shows the toast and stores the
     * flag, and the toast appears whether test is true or false.
     */
    public static void enableTest(boolean test) {
        final Context context = sContext;
        if (null == context) {
            return;
        }
        Toast.makeText(context, "测试环境", Toast.LENGTH_LONG).show();
        isTest = test;
    }

    public static boolean isTest() {
        return isTest;
    }

    public static String getCurrentProcessName(Context context) {
        // Finds this process's name by matching its pid against the running app processes, and
        // returns null when no entry matches.
        int           pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfo = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfo) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * 支付模块 --start
     */
    public static void setOnIabSetupFinishedListener(
            PayHelper.OnIabSetupFinishedListener onIabSetupFinishedListener) {
        PayService.setOnIabSetupFinishedListener(onIabSetupFinishedListener);
    }

    public static void pay(Activity activity,
            String openId,
            String productId,
            int requestCode,
            String extra,
            IPayListener payListener) {
        // The order is built before the open-id check so that the failure callback can carry it.
        // Item type "inapp" marks a one-time purchase.
        final OrderInfo orderInfo = new OrderInfo(openId, productId, extra, "", false);
        orderInfo.setItemType("inapp");
        // If OpenId.checkOpenId rejects the id, PayService is never reached: a non-null listener
        // gets onPayFailure with code -1 and "openid error", and with a null listener the call
        // just returns.
        if (!OpenId.checkOpenId(openId)) {
            if (payListener != null) {
                payListener.onPayFailure(orderInfo, new PayResult(-1, "openid error"));
            }
            return;
        }
        orderInfo.setOpenId(openId);
        PayService.pay(activity, requestCode, orderInfo, payListener);
    }

    /**
     * Same flow as pay, but the order's item type is "subs".
     */
    public static void subs(Activity activity,
            String openId,
            String productId,
            int requestCode,
            String extra,
            IPayListener payListener) {
        final OrderInfo orderInfo = new OrderInfo(openId, productId, extra, "", false);
        orderInfo.setItemType("subs");
        if (!OpenId.checkOpenId(openId)) {
            if (payListener != null) {
                payListener.onPayFailure(orderInfo, new PayResult(-1, "openid error"));
            }
            return;
        }
        orderInfo.setOpenId(openId);
        PayService.pay(activity, requestCode, orderInfo, payListener);
    }

    /**
     * Same as subs, except the order also carries oldSkus when it is handed to PayService.
     */
    public static void subsUpdate(Activity activity,
            String openId,
            String productId,
            List<String> oldSkus,
            int requestCode,
            String extra,
            IPayListener payListener) {
        OrderInfo orderInfo = new OrderInfo(openId, productId, extra, "", false);
        orderInfo.setItemType("subs");
        if (!OpenId.checkOpenId(openId)) {
            if (payListener != null) {
                payListener.onPayFailure(orderInfo, new PayResult(-1, "openid error"));
            }
            return;
        }
        orderInfo.setOpenId(openId);
        orderInfo.setOldSkus(oldSkus);
        PayService.pay(activity, requestCode, orderInfo, payListener);
    }

    public static List<OrderInfo> getIncompleteOrders() {
        return PayService.getIncompleteOrders();
    }

    public static void completeOrder(Activity activity,
            OrderInfo orderInfo,
            IPayListener payListener){
        PayService.completeOrder(activity, orderInfo, payListener);
    }

    public static void queryInventory(List<String> skus,
            String productType,
            PayHelper.QueryInventoryFinishedListener listener) {
        PayService.queryInventory(skus, productType, listener);
    }

    /**
     * @param listener 获取产品信息
     */
    public static void getSkuDetailAsyn(String sku, SkuDetailListener<SkuDetail> listener) {
        // The SKU lookups all forward to PayService: the Asyn forms report through the listener,
        // and the others return the result to the caller.
        PayService.getSkuDetail(sku, listener);
    }

    /**
     * @return 获取产品信息 同步
     */
    public static SkuDetail getSkuDetail(String sku) {
        return PayService.getSkuDetail(sku);
    }

    /**
     * @param skus 获取产品信息
     */
    public static void getSkuDetailsAsyn(ArrayList<String> skus,
            SkuDetailListener<List<SkuDetail>> listener) {
        PayService.getSkuDetails(skus, listener);
    }

    /**
     * @param skus 获取产品信息
     */
    public static List<SkuDetail> getSkuDetails(ArrayList<String> skus) {
        return PayService.getSkuDetails(skus);
    }

    /**
     * 传入补单和容错回调
     */
    public static void patcher(String deliveryApply,
            String purchase,
            PatcherListener patcherListener) {
        Patcher.patcher(deliveryApply, purchase, patcherListener);
    }

    /**
     * 传入补单和容错回调，补单回调外层有dialog显示
     */
    public static void patcherWithUI(Activity activity,
            String deliveryApply,
            PatcherListener patcherListener) {
        Patcher.patcherWithUI(activity, deliveryApply, patcherListener);
    }

    public static void delivery(String orderId,
            String purchase,
            DeliveryListener deliveryListener) {
        Delivery.payDelivery(orderId, purchase, deliveryListener);
    }

    /**
     * Returns whatever PayService reports for the forwarded activity result; a PayException
     * reaches the caller unchanged.
     */
    public static boolean payResultHandler(int requestCode, int resultCode, Intent data)
            throws PayException {
        return PayService.payResultHandler(requestCode, resultCode, data);
    }

    /**
     * 支付模块 --end
     **/

    /**
     * facebook 模块 --start
     */

    public static void facebookLogin(Activity activity,
            FacebookLoginCallback facebookLoginCallback) {
        FacebookSdkManager.login(activity, facebookLoginCallback);
    }

    public static void facebookPublishPermissionsRequest(Activity activity,
            final List<String> publishPermissions,
            FacebookPermissionRequestCallback permissionRequestCallback) {
        FacebookSdkManager.facebookRequestPublishPermissions(activity, publishPermissions,
                permissionRequestCallback);
    }

    public static void facebookReadPermissionsRequest(Activity activity,
            final List<String> readPermissions,
            FacebookPermissionRequestCallback permissionRequestCallback) {
        FacebookSdkManager.facebookRequestReadPermissions(activity, readPermissions,
                permissionRequestCallback);
    }

    public static boolean checkFacebookPermissions(List<String> list) {
        return FacebookSdkManager.checkPermissions(list);
    }

    public static void facebookShare(Activity activity,
            String contentTitle,
            String contentDescription,
            String imageUrl,
            String contentUrl,
            FacebookShareCallback facebookShareCallback) {
        FacebookSdkManager.share(activity, contentTitle, contentDescription, imageUrl,
                contentUrl, facebookShareCallback);
    }

    public static void facebookShareBitmap(Activity activity,
            Bitmap imageBitmap,
            FacebookShareCallback facebookShareCallback) {
        FacebookSdkManager.shareBitmap(activity, imageBitmap, facebookShareCallback);
    }

    public static void facebookInvite(Activity activity,
            String appLinkUrl,
            String previewImageUrl,
            FacebookInviteCallback facebookInviteCallback) {
        FacebookSdkManager.invite(activity, appLinkUrl, previewImageUrl, facebookInviteCallback);
    }

    public static void facebookGetFriends(FacebookGetFriendsCallback facebookGetFriendsCallback) {
        FacebookSdkManager.getFriends(facebookGetFriendsCallback);
    }

    public static void facebookPage(Activity activity, String pageId) {
        FacebookSdkManager.startFBPage(activity, pageId);
    }

    /**
     * All three activity-result values go to FacebookSdkManager.loginResultHandler unchanged.
     */
    public static void facebookResultHandler(int requestCode, int resultCode, Intent data) {
        FacebookSdkManager.loginResultHandler(requestCode, resultCode, data);
    }

    public static void facebookLogout() {
        FacebookSdkManager.logout();
    }

    /**
     * facebook 模块 --end
     */

    public static void feedback(List<String> options,
            String detail,
            String contact,
            final FeedbackListener feedbackListener) {
        // Takes the open id from OpenId.getOpenId(); the overload at the end of the class takes it
        // from the caller instead.
        HttpUtil.feedback(OpenId.getOpenId(), options, detail, contact, feedbackListener);
    }

    public static String getFAQAddress() {
        return HttpUtil.getFAQ();
    }

    public static void setInner(boolean inner) {
        isInner = inner;
    }

    public static boolean isInner() {
        return isInner;
    }

    public static void backupData(String openId,
            String name,
            int version,
            JSONObject content,
            BackupDataCallback callback) {
        HttpUtil.backupData(openId, name, version, content, callback);
    }

    public static void getBackupData(String names, BackupDataCallback callback) {
        HttpUtil.getBackupData(names, callback);
    }

    public static void getConfigs(String configName, StringCallback callback) {
        HttpUtil.getConfigs(configName, callback);
    }

    /**
     * 获取GP评价弹窗信息
     */
    public static void ratingGuide(Activity activity, String pageId) {
        HttpUtil.ratingGuide(activity, pageId);
    }

    /**
     * 打点操作
     */
    public static void eventReport(String eventId, Map<String, String> content) {
        ZaltanexEventReport.send(eventId, content);
    }

    public static void uploadEventData() {
        ZaltanexEventReport.uploadAll();
    }

    /**
     * 授权操作，返回用户信息
     */
    public static ZaltanexUser guestLogin() {
        // A non-empty token from Oauth2.authorize leads to an HTTP open-id lookup in guest mode; a
        // null or empty token falls back to the locally stored open id. The token is set on the
        // user either way, so after the fallback the caller sees an empty or null token.
        String   accessToken = Oauth2.authorize();
        String   openId      = "";
        if (!TextUtils.isEmpty(accessToken)) {
            openId = OpenId.openIdWithHttp(accessToken, OpenId.MODE_GUEST);
        } else {
            openId = OpenId.openIdWithLocal();
        }
        ZaltanexUser user = new ZaltanexUser(openId);
        user.setAccessToken(accessToken);
        return user;
    }

    /**
     * Returns only the open id, using the same token check and local fallback as guestLogin.
     */
    @Deprecated()
    /**
     * 授权操作，返回openId
     */
    public static String guestlogin() {
        String accessToken = Oauth2.authorize();
        if (!TextUtils.isEmpty(accessToken)) {
            return OpenId.openIdWithHttp(accessToken, OpenId.MODE_GUEST);
        }
        return OpenId.openIdWithLocal();
    }

    /**
     * 检查openId是否有效
     */
    public static boolean loginStatus(String openId) {
        return OpenId.checkOpenId(openId);
    }

    /**
     * 获取当前设备信息
     */
    public static String getDeviceInfo(boolean pure) {
        // Both branches read sContext, so init must have run first. pure gives DeviceBase64's
        // encoded string, and otherwise the device object's toString is returned.
        if (pure) {
            return DeviceBase64.base64(sContext);
        } else {
            return DeviceBase64.device(sContext).toString();
        }
    }

    /**
     * 上报相关信息
     */
    public static void upStatic() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences
                (sContext);
        // The call returns early when today's successful-upload count is already 5 or more, or
        // when a request is still marked in flight and the stored last-upload time plus 300000 ms
        // (five minutes) is earlier than now. For example, count 2 with isUp false goes ahead,
        // while count 5 is skipped whatever isUp holds.
        long currentTime = System.currentTimeMillis();
        long lastUpTime = sp.getLong(FUN_PLAY_GAME_UP_TIME, 0);
        if ((isUp && (lastUpTime + 300000 < currentTime)) || initUpCount() >= 5) {
            return;
        }
        // isUp is set before the request and reset in both onComplete and onError, so a request
        // that ends, whether it succeeds or fails, no longer counts as in flight.
        isUp = true;
        final String openId = OpenId.getOpenId();
        HttpUtil.uaStatis(openId, new Callback() {
            @Override
            public void onComplete(HttpResponse response) {
                isUp = false;
                if (response.isSuccess()) {
                    // Only a successful response raises the daily count; the time is stored only
                    // if the open id captured before the request was non-empty.
                    int size = sp.getInt(FUN_PLAY_GAME_UP_COUNTS, 0);
                    sp.edit().putInt(FUN_PLAY_GAME_UP_COUNTS, size + 1).apply();
                    if (!TextUtils.isEmpty(openId)) {
                        sp.edit().putLong(FUN_PLAY_GAME_UP_TIME, System.currentTimeMillis())
                                .apply();
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                isUp = false;
            }
        });
    }

    /**
     * Resets the counter whenever the stored day of month differs from today's, then returns the
     * count. For example, stored day 14 and today 15 stores 15, sets the count to 0 and returns 0.
     * apply() updates the in-memory preferences at once, so the getInt that follows already sees
     * the reset.
     */
    public static int initUpCount() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences
                (sContext);
        int     day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        if (sp.getInt(FUN_PLAY_GAME_UP_DAY, -1) != day) {
            sp.edit().putInt(FUN_PLAY_GAME_UP_DAY, day).apply();
            sp.edit().putInt(FUN_PLAY_GAME_UP_COUNTS, 0).apply();
        }
        return sp.getInt(FUN_PLAY_GAME_UP_COUNTS, 0);
    }

    /**
     * Both ad statistics calls pass the context and url to Protocol105 unchanged.
     */
    public static void adShowStatic(Context context,String url){
         Protocol105.adShowStatic(context,url);
    }
    public static void adClickStatic(Context context,String url){
        Protocol105.adClickStatic(context,url);
    }

    /**
     * Same as the earlier feedback overload but with an explicit open id; ZaltanexFeedbackActivity
     * uses this one with the id stored in OpenIDPref.
     */
    public static void feedback(String openId,
            List<String> options,
            String detail,
            String contact,
            FeedbackListener feedbackListener) {
        HttpUtil.feedback(openId, options, detail, contact, feedbackListener);
    }

}
