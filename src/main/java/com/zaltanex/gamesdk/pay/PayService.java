/*
 * Runs an in-app payment from start to end, with static state shared by every step. pay checks
 * that billing is ready, then either resumes a stored unfinished order through completeOrder or
 * asks the server for an order id in preOrder. preOrder starts the billing flow in purchase, whose
 * result is verified with the server in payVerifyAsync, and "inapp" items are then consumed in
 * consumeAsync. Network work runs on ExecutorHelper's executor, and dialog work is posted to the
 * main-thread handler; the step that ends an order calls sListener and then sets it to null.
 * paySetup must run first, and the host activity's results must reach payResultHandler so the
 * purchase flow can finish.
 */
package com.zaltanex.gamesdk.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import net.core.http.Logger;

import com.zaltanex.gamesdk.GameSdkApi;
import com.zaltanex.gamesdk.PrintLog;
import com.zaltanex.gamesdk.R;
import com.zaltanex.gamesdk.common.bean.OrderInfo;
import com.zaltanex.gamesdk.http.ExecutorHelper;
import com.zaltanex.gamesdk.http.HttpUtil;
import com.zaltanex.gamesdk.operation.openid.OpenId;
import com.zaltanex.gamesdk.pay.callback.IPayListener;
import com.zaltanex.gamesdk.pay.callback.SkuDetailListener;
import com.zaltanex.gamesdk.pay.core.Inventory;
import com.zaltanex.gamesdk.pay.core.PayException;
import com.zaltanex.gamesdk.pay.core.PayHelper;
import com.zaltanex.gamesdk.pay.core.PayResult;
import com.zaltanex.gamesdk.pay.core.Purchase;
import com.zaltanex.gamesdk.pay.core.SkuDetail;
import com.zaltanex.gamesdk.pay.verify.Verify;
import com.zaltanex.gamesdk.statistics.Protocol104T574;
import com.zaltanex.gamesdk.statistics.Protocol59;
import com.zaltanex.gamesdk.utils.IncompleteOrderUtils;
import com.zaltanex.gamesdk.utils.ResourcesHelper;
import com.zaltanex.gamesdk.widget.PayLoadingDialog;

import net.core.http.response.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayService {

    /**
     * Context from the latest paySetup call, used for resource strings, the stored-order store and
     * statistics uploads.
     */
    public static Context sContext;
    /**
     * Billing helper built by paySetup; pay, purchase, completeOrder, the consume methods and
     * payVerifyAsync call it directly, so paySetup has to run before any of them.
     */
    public static PayHelper sHelper;
    /**
     * One progress dialog shared by all steps; showLoadingDialog reuses it while its owner
     * activity is alive, and steps that end the flow dismiss it, some also setting it to null.
     */
    public static PayLoadingDialog sLoadingDialog;
    /**
     * The verify-retry dialog from showRetryDialog; it is kept here so the button handlers and a
     * later call without a live activity can dismiss it.
     */
    public static AlertDialog sRetryDialog;
    public static PayHelper.OnIabSetupFinishedListener sSetupFinishedListener;
    /**
     * Mirrors the latest setup result; paySetup returns early once it is true, and pay and
     * payResultHandler refuse to work while it is false.
     */
    public static boolean sSetup = false;
    /**
     * Set to false when a preOrder, purchase, verify or consume step finishes or fails.
     */
    public static boolean sAsync = false;
    /**
     * Listener of the order in progress, set by pay and completeOrder; the step that reports a
     * final result sets it to null so later steps of the same order stay silent.
     */
    public static IPayListener sListener;
    /**
     * Activity of the current order; dialogs are built on it, and it is cleared once the payment
     * is reported as a success.
     */
    public static Activity sActivity;

    /**
     * Main-thread handler; preOrder and payVerifyAsync do their work on executor threads and post
     * dialog and most listener calls through it.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static final boolean IS_COMPLETE_VERIFY_TEST = false;
    /**
     * Codes 5000 to 5004 are the failures this class creates itself; other PayResult codes are
     * passed on from billing or the server.
     */
    public static final int INITIAL_ERROR_CODE = 5000;
    public static final String INITIAL_ERROR_MSG = "Can not connect to Google play";
    public static final int VERIFY_FAIL_CODE = 5001;
    public static final String VERIFY_FAIL_MSG = "Pay order verify fail";
    public static final int SERVER_BUSY_CODE = 5002;
    public static final String SERVER_BUSY_MSG = "Server is busy";
    public static final int JSON_EXCEPTION = 5003;
    public static final int VERIFY_INVALID_PARAM_CODE = 5004;

    public static final String INCOMPLETE = "incomplete";
    /**
     * Key prefix for stored unfinished orders; the key is this prefix plus the sku, so each sku
     * holds one record at most. E.g. sku "gem_100" is stored under "incomplete_info_gem_100".
     */
    public static final String INCOMPLETE_INFO = "incomplete_info_";

    public static final String TAG = "PayService";
    /**
     * Wall-clock times around the purchase flow; their difference in milliseconds is uploaded as
     * interface_time.
     */
    public static long sStartTime;
    public static long sEndTime;

    /**
     * 开始充值成功后的流程，商品消耗等
     */
    public static void completeOrder(final Activity activity, final OrderInfo orderInfo, IPayListener listener) {
        // Resumes an order whose purchase may already exist. It queries owned items for this one
        // sku and, when a purchase is found, goes straight to verification instead of buying
        // again. pay calls it when a stored record exists, and purchase calls it when billing
        // answers response 7.
        sListener = listener;
        sActivity = activity;

        // The loading dialog is posted because purchase calls this method from a billing callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog(true, ResourcesHelper.getInstance(sContext).getString("zaltanex_progress_dialog_incomplete_message"));
            }
        });
        //补单逻辑
        String itemUrl = orderInfo.getSku();
        ArrayList<String> itemUrls = new ArrayList<>();
        itemUrls.add(itemUrl);

        // Only the order's own sku is queried, and the outcome picks between verifying and giving
        // up.
        sHelper.queryInventoryAsync(true, orderInfo.getItemType(), itemUrls, new PayHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(final PayResult result, final Inventory inventory) {
                // A failed query reports the billing result unchanged; the stored record is kept,
                // so a later pay for this sku comes back here.
                if (result.isFailure()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (sListener != null) {
                                sListener.onPayFailure(orderInfo, result);
                                sListener = null;
                            }
                            if (sLoadingDialog != null && sLoadingDialog.isShowing()) {
                                sLoadingDialog.dismiss();
                            }
                        }
                    });
                    return;
                }
                // A purchase found for the sku was paid but never finished, so it is verified (and
                // for "inapp" consumed) like a fresh purchase; the loading dialog stays up until
                // that step ends.
                Purchase purchase = inventory.getPurchase(orderInfo.getSku());
                if (purchase != null) {
                    payVerifyAsync(purchase, orderInfo);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (sLoadingDialog != null && sLoadingDialog.isShowing()) {
                                sLoadingDialog.dismiss();
                            }
                            if (sListener != null) {
                                // The query succeeded but found nothing, so the caller gets code 8,
                                // "Item not owned".
                                sListener.onPayFailure(orderInfo, new PayResult(8, ""));
                                sListener = null;
                            }
                        }
                    });
                    // Nothing is owned, so the stored record is dropped and the next pay for this
                    // sku starts with a new preOrder.
                    IncompleteOrderUtils.getInstance(sContext).remove(INCOMPLETE_INFO + orderInfo.getSku());
                }
            }
        });
    }

    /**
     * 商品消耗
     */
    public static void consumeAsync(final Purchase purchase, final OrderInfo orderInfo) {
        // Consumes the purchase so the sku can be bought again. The stored record is removed only
        // after a successful consume, so a failed one leaves it for completeOrder to find on the
        // next pay.
        sHelper.consumeAsync(purchase, new PayHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(final Purchase pPurchase, PayResult result) {
                sAsync = false;
                // A failed consume is reported as code -4, "consume fail", and the record stays
                // stored.
                if (result.isFailure()) {
                    //消耗失败
                    if (sLoadingDialog != null && sLoadingDialog.isShowing()) {
                        sLoadingDialog.dismiss();
                        sLoadingDialog = null;
                    }
                    if (sListener != null) {
                        sListener.onPayFailure(orderInfo, new PayResult(-4, "consume fail"));
                        sListener = null;
                    }
                } else {
                    //消耗成功
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (sLoadingDialog != null && sLoadingDialog.isShowing()) {
                                sLoadingDialog.dismiss();
                                sLoadingDialog = null;
                            }

                            sActivity = null;
                            if (sListener != null) {
                                sListener.onPaySuccess(orderInfo);
                                sListener = null;

                                // The sale statistic is uploaded only when a listener was still
                                // waiting, with the billing order id of the consumed purchase.
                                Protocol59.upload(sContext, orderInfo.getSku(), Protocol59.GOOGLEPLAY_CODE, Protocol59.RESULT_CODE, pPurchase.getOrderId(), "");
                            }
                        }
                    });

                    // Runs on the callback thread right after posting the success, so the record
                    // is gone by the time the listener runs.
                    IncompleteOrderUtils.getInstance(sContext).remove(INCOMPLETE_INFO + orderInfo.getSku());
                }
            }
        });
    }

    /**
     * 多个商品的消耗
     */
    public static void consumeMultiAsync(List<Purchase> purchases) {
        // Consumes several purchases in one helper call.
        sHelper.consumeAsync(purchases, new PayHelper.OnConsumeMultiFinishedListener() {
            @Override
            public void onConsumeMultiFinished(List<Purchase> purchases, List<PayResult> results) {
                for (int i = 0; i < purchases.size(); i++) {
                    Purchase purchase = purchases.get(i);
                    results.get(i).isFailure();
                }
            }
        });

    }

    /**
     * 获取补单信息
     */
    public static List<OrderInfo> getIncompleteOrders() {
        // Rebuilds orders from the stored-order store. Keys are not filtered by INCOMPLETE_INFO,
        // so every entry with a non-empty key and non-empty value is read, each value being JSON
        // from OrderInfo.itemToJson.
        ArrayList<OrderInfo> orders = new ArrayList<>();

        for (String key : IncompleteOrderUtils.getInstance(sContext).getAll().keySet()) {
            Logger.logInfoWithTag(TAG, "key = "  + key);
            if (TextUtils.isEmpty(key)) continue;


            String value = IncompleteOrderUtils.getInstance(sContext).getString(key, "");
            if (TextUtils.isEmpty(value)) continue;

            orders.add(OrderInfo.jsonToItem(value));
        }

        return orders;
    }

    /**
     * Synchronous lookup of one sku through getSkuDetails; it returns the first detail, or null
     * when the list is null or empty, e.g. before paySetup or after a failed query.
     */
    public static SkuDetail getSkuDetail(String itemUrl) {
        ArrayList<String> sItemUrls = new ArrayList<>();
        sItemUrls.add(itemUrl);

        List<SkuDetail> skuDetails = getSkuDetails(sItemUrls);
        if (skuDetails != null && skuDetails.size() > 0) {
            return skuDetails.get(0);
        }

        return null;
    }

    /**
     * Synchronous inventory query, run on the executor thread by payVerifyAsync. It returns the
     * sku's details only when the user owns a purchase of it and details are present; otherwise,
     * or on PayException, it returns null.
     */
    public static SkuDetail getPurchaseSkuDetail(String itemUrl, String itemType) {
        ArrayList<String> sItemUrls = new ArrayList<>();
        sItemUrls.add(itemUrl);

        SkuDetail skuDetail = null;
        try {
            Inventory inventory = sHelper.queryInventory(true, itemType, sItemUrls);
            if (inventory != null && inventory.hasPurchase(itemUrl)) {
                if (inventory.getSkuDetails(itemUrl) != null) {
                    skuDetail = inventory.getSkuDetails(itemUrl);
                }
            }
        } catch (PayException e) {
            e.printStackTrace();
        }
        return skuDetail;
    }

    /**
     * 商品信息查询
     */
    public static List<SkuDetail> getSkuDetails(ArrayList<String> itemUrls) {
        // Returns null when there is no helper or any exception is thrown, so callers must handle
        // null as well as an empty list.
        List<SkuDetail> sList = null;
        try {
            if (sHelper != null) {
                sList = sHelper.getSkuDetails(itemUrls);
            }
        } catch (Exception e) {

        }
        return sList;
    }

    public static void getSkuDetails(ArrayList<String> itemUrls, final SkuDetailListener<List<SkuDetail>> listener) {
        // Without a helper the listener fails at once, on the calling thread, with code "-1".
        if (sHelper == null) {
            listener.onFailure("-1", new Exception("helper is null"));
            return;
        }
        sHelper.getSkuDetails(itemUrls, listener);
    }

    public static void getSkuDetail(String itemUrl, final SkuDetailListener<SkuDetail> listener) {
        if (sHelper == null) {
            listener.onFailure("-1", new Exception("helper is null"));
            return;
        }

        ArrayList<String> itemUrls = new ArrayList<>();
        itemUrls.add(itemUrl);

        // Reuses the list query for the single sku and passes the first element on success.
        sHelper.getSkuDetails(itemUrls, new SkuDetailListener<List<SkuDetail>>() {
            @Override
            public void onFailure(String code, Exception error) {
                listener.onFailure(code, error);
            }

            @Override
            public void onSuccess(List<SkuDetail> result) {
                listener.onSuccess(result.get(0));
            }
        });
    }

    /**
     * 订单充值，异步
     */
    public static void pay(Activity activity, int requestCode, OrderInfo orderInfo, IPayListener listener) {
        // Refuses the order while setup has failed or not finished, or the billing service is
        // disconnected. The failure is uploaded as gp_pay_state and reported as code 5000 directly
        // to the given listener; sListener is left unchanged.
        if (!sSetup || sHelper.isDisconnected()) {
            // 上报google play initial失败
            Protocol104T574.upload(sContext, Protocol104T574.Type.gp_pay_state, "0", INITIAL_ERROR_MSG);
            if (listener != null)
                listener.onPayFailure(orderInfo, new PayResult(INITIAL_ERROR_CODE, INITIAL_ERROR_MSG));
            return;
        }

        // Saved before branching so every later step of this order reports to this listener and
        // uses this activity for dialogs.
        sActivity = activity;
        sListener = listener;

        // Stored records are used only for "inapp" items; any other type always goes through
        // preOrder.
        if ("inapp".equals(orderInfo.getItemType())) {
            String incompleteInfo = IncompleteOrderUtils.getInstance(sContext).getString(INCOMPLETE_INFO + orderInfo.getSku(), "");

            // A stored record means an earlier purchase of this sku was not consumed, so its
            // server order id replaces this order's and the order is completed instead of bought
            // again. E.g. a record with customerOrderId "A1" for "gem_100" makes this order carry
            // "A1" into completeOrder.
            if (!TextUtils.isEmpty(incompleteInfo)) {
                OrderInfo orderInfoTemp = OrderInfo.jsonToItem(incompleteInfo);
                orderInfo.setCustomerOrderId(orderInfoTemp.getCustomerOrderId());
                completeOrder(activity, orderInfo, listener);
            } else {
                preOrder(activity, requestCode, orderInfo);
            }
        } else {
            preOrder(activity, requestCode, orderInfo);
        }
    }

    /**
     * 订单充值，异步
     */
    public static void preOrder(final Activity activity, final int requestCode, final OrderInfo orderInfo) {

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Spinner without text while the server order id is requested.
                showLoadingDialog(false, "");
            }
        });

        // The server call runs on the executor; every result is posted back to the main thread.
        ExecutorHelper.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse response;
                String orderKey;
                String errorResult, errorCode, errorMsg;

                // The two item kinds use different server calls and JSON field names: "inapp"
                // reads camelCase keys with the order id under "data", other types read snake_case
                // keys with the id at the top level.
                if ("inapp".equals(orderInfo.getItemType())) {
                    response = HttpUtil.preOrder(OpenId.getOpenId(), activity.getPackageName(), orderInfo.getSku());
                    orderKey = "verificationId";
                    errorResult = "errorResult";
                    errorCode = "errorCode";
                    errorMsg = "errorMsg";
                } else {
                    response = HttpUtil.preOrder(OpenId.getOpenId(), orderInfo.getSku());
                    orderKey = "tran_id";
                    errorResult = "error_result";
                    errorCode = "error_code";
                    errorMsg = "error_msg";
                }

                // A null response means no connection and becomes code 5002; an unsuccessful
                // response passes its own code and message. Nothing is reported when no listener
                // is waiting.
                if (response == null || !response.isSuccess()) {
                    sAsync = false;
                    if (sListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (response != null) {
                                    sListener.onPayFailure(orderInfo, new PayResult(response.code, response.message));
                                    sListener = null;

                                    Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_preorder, "0", response.code, response.message);

                                } else {
                                    sListener.onPayFailure(orderInfo, new PayResult(SERVER_BUSY_CODE, "can't connect to server"));
                                    sListener = null;
                                    Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_preorder, "0", "can't connect to server");
                                }
                                if (sLoadingDialog != null && sLoadingDialog.isShowing()) {
                                    sLoadingDialog.dismiss();
                                    sLoadingDialog = null;
                                }
                            }
                        });
                    }
                    return;
                }

                String data = response.body;
                try {
                    JSONObject jObject = new JSONObject(data);
                    // A response without the error object throws JSONException here, so it is
                    // reported through the handler below.
                    JSONObject eObject = jObject.getJSONObject(errorResult);
                    String code = eObject.optString(errorCode);
                    final String msg = eObject.optString(errorMsg);

                    // Only "SUCCESS" goes on. "FAIL", "INVALID_PARAM" and any other code,
                    // including an empty one from a missing field, end with code 5004 and the
                    // server's message.
                    switch (code) {
                        case "SUCCESS":
                            String customerOrderId;
                            // E.g. an "inapp" body
                            // {"errorResult":{"errorCode":"SUCCESS"},"data":{"verificationId":"V9"}}
                            // sets customerOrderId to "V9"; a missing field throws JSONException
                            // and ends as code 5003.
                            if ("inapp".equals(orderInfo.getItemType())) {
                                JSONObject data1 = jObject.getJSONObject("data");

                                customerOrderId = data1.getString(orderKey);
                                orderInfo.setCustomerOrderId(customerOrderId);
                            } else {
                                customerOrderId = jObject.getString(orderKey);
                                orderInfo.setCustomerOrderId(customerOrderId);
                            }

                            if (sListener != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked here, where it is used: a failure handled
                                        // on the main thread meanwhile may have cleared it.
                                        if (sListener != null) {
                                            sListener.onOrderSuccess(orderInfo);
                                        }

                                        if (sLoadingDialog != null && sLoadingDialog.isShowing()) {
                                            sLoadingDialog.dismiss();
                                        }
                                    }
                                });

                                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_preorder, "1");
                            }

                            // The record is written before the purchase flow starts, so an order
                            // cut off mid-purchase is found by the next pay for this sku, which
                            // takes the completeOrder path.
                            if ("inapp".equals(orderInfo.getItemType())) {
                                String string = OrderInfo.itemToJson(orderInfo);
                                IncompleteOrderUtils.getInstance(sContext).putString(INCOMPLETE_INFO + orderInfo.getSku(), string);
                            }

                            // Called on this executor thread right after onOrderSuccess is posted,
                            // so the billing flow can start before the listener has run.
                            purchase(activity, requestCode, orderInfo);
                            break;
                        case "FAIL":
                        case "INVALID_PARAM":
                        default:
                            sAsync = false;
                            if (sListener != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        sListener.onPayFailure(orderInfo, new PayResult(VERIFY_INVALID_PARAM_CODE, msg));
                                        sListener = null;
                                        if (sLoadingDialog != null && sLoadingDialog.isShowing()) {
                                            sLoadingDialog.dismiss();
                                        }
                                    }
                                });

                                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_preorder, "0", VERIFY_INVALID_PARAM_CODE, msg);
                            }
                            break;

                    }

                } catch (final JSONException e) {
                    // Malformed or incomplete JSON is reported as code 5003 with the parser's
                    // message.
                    sAsync = false;
                    if (sListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                sListener.onPayFailure(orderInfo, new PayResult(JSON_EXCEPTION, e.getMessage()));
                                sListener = null;
                                if (sLoadingDialog != null && sLoadingDialog.isShowing()) {
                                    sLoadingDialog.dismiss();
                                }
                            }
                        });

                        Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_preorder, "0", JSON_EXCEPTION, e.getMessage());
                    }
                }
            }
        });
    }

    public static void purchase(final Activity activity, int reqCode, final OrderInfo orderInfo) {
        // Start of the timing that ends when billing reports a successful purchase.
        sStartTime = System.currentTimeMillis();

        String productId = orderInfo.getSku();
        String extraData = orderInfo.getExtraData();
        // The result comes back in this listener once payResultHandler hands the activity result
        // to the helper; extraData goes to the helper along with the sku, item type and old skus.
        sHelper.launchPurchaseFlow(activity, productId, orderInfo.getItemType(), orderInfo.getOldSkus(), reqCode,
                new PayHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(final PayResult result, final Purchase purchase) {
                        PrintLog.d("onIabPurchaseFinished:" + result.isSuccess());
                        if (result.isFailure()) {
                            sAsync = false;
                            //buy failed. maybe request complete order
                            if (result.getResponse() == 7 && "inapp".equals(orderInfo.getItemType())) {
                                //   补单操作，内购
                                completeOrder(activity, orderInfo, sListener);
                                return;
                            } else {
                                // Any other failure drops the stored record, so the next attempt
                                // starts with a fresh preOrder.
                                IncompleteOrderUtils.getInstance(sContext).remove(INCOMPLETE_INFO + orderInfo.getSku());
                            }

                            if (sListener != null) {
                                PrintLog.d("PayService", result.getMessage());
                                sListener.onPayFailure(orderInfo, result);
                                sListener = null;
                            }
                            return;
                        }

                        sEndTime = System.currentTimeMillis();
                        PrintLog.d("buy consume time:" + (sEndTime - sStartTime));
                        // Elapsed milliseconds are uploaded as interface_time "4". E.g. a start of
                        // 1000 and an end of 4500 upload "3500".
                        Protocol104T574.upload(sContext, Protocol104T574.Type.interface_time, "4", (sEndTime - sStartTime) + "");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showLoadingDialog(true, ResourcesHelper.getInstance(sContext).getString("zaltanex_progress_dialog_message"));
                            }
                        });
                        // The paid purchase goes to server verification; consumption, if any,
                        // waits for that result.
                        payVerifyAsync(purchase, orderInfo);
                    }
                }, extraData);

    }

    public static void paySetup(Context context, String payKey) {
        // The context is refreshed on every call, but the helper is built only while setup has not
        // succeeded. A failed setup leaves sSetup false, so the next call creates a new helper and
        // tries again.
        sContext = context;

        if (sSetup) {
            return;
        }

        sHelper = new PayHelper(context, payKey);
        sHelper.startSetup(new PayHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(PayResult result) {
                // sSetup follows the latest result before the optional outside listener hears
                // about it.
                sSetup = result.isSuccess();

                if (sSetupFinishedListener != null) {
                    sSetupFinishedListener.onIabSetupFinished(result);
                }
            }

            @Override
            public void onServiceDisconnected() {
                // A disconnect does not reset sSetup; pay and payResultHandler check
                // isDisconnected on each call.
                if (sSetupFinishedListener != null) {
                    sSetupFinishedListener.onServiceDisconnected();
                }
            }
        });
    }

    /**
     * Set this before paySetup to get its result; a later call replaces the earlier listener.
     */
    public static void setOnIabSetupFinishedListener(PayHelper.OnIabSetupFinishedListener l) {
        sSetupFinishedListener = l;
    }

    /**
     * The host must pass its activity results here so the helper can end the purchase flow and
     * call the listener given in purchase. Throws PayException 5000 when setup is not ready;
     * otherwise it returns the helper's answer.
     */
    public static boolean payResultHandler(int requestCode, int resultCode, Intent data) throws PayException {
        if (!sSetup || sHelper.isDisconnected()) {
            Protocol104T574.upload(sContext, Protocol104T574.Type.gp_pay_state, "0", INITIAL_ERROR_MSG);

            throw new PayException(INITIAL_ERROR_CODE, "Can not connect to Google play");
        }
        return sHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public static void payVerifyAsync(final Purchase purchase, final OrderInfo orderInfo) {
        final String packageName = purchase.getPackageName();
        final String productId = purchase.getSku();
        final String token = purchase.getToken();
        // The token is put into the order before the executor starts, so it goes with every later
        // report and stored record.
        orderInfo.setToken(token);

        ExecutorHelper.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String openId = OpenId.getOpenId();
                    String order = purchase.getOrderId();
                    // An empty billing order id becomes "default order", so verification always
                    // gets a value.
                    if (TextUtils.isEmpty(order))
                        order = "default order";

                    //从sku中把商品本地化的国家货币信息设置到order中传给server
                    SkuDetail skuDetail = getPurchaseSkuDetail(productId, orderInfo.getItemType());
                    if (skuDetail != null) {
                        String price = skuDetail.getPrice();
                        long pMicros = skuDetail.getPriceAmountMicros();
                        String currencyCode = skuDetail.getPriceCurrencyCode();
                        orderInfo.setPriceAmountMicros(pMicros);
                        orderInfo.setPriceCurrencyCode(currencyCode);
                        orderInfo.setGoogleOrderId(order);
                    }

                    // The server's answer picks the path: success consumes "inapp" items or
                    // finishes other types, while failure offers a retry or, for an order that was
                    // already verified, consumes it.
                    Verify.payVerify(order, openId, packageName, productId, token, "", orderInfo, new Verify.IVerifyListener() {
                        @Override
                        public void onFailure(final OrderInfo info, final String result, String message) {
                            sAsync = false;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    //支付验证失败，弹出提示框
                                    PrintLog.d("pay verify fail");
                                    if (sLoadingDialog != null && sLoadingDialog.isShowing()) {
                                        sLoadingDialog.dismiss();
                                        sLoadingDialog = null;
                                    }

                                    // AMBIGUOUS_VERIFICATION_ORDER reports failure 400 and still
                                    // consumes the purchase, which removes the stored record on
                                    // success; since sListener is cleared first, that consume
                                    // reports no payment success.
                                    if (result.equals("AMBIGUOUS_VERIFICATION_ORDER")) {
                                        //提示玩家该订单验证过，然后
                                        //consume
                                        if (sListener != null) {
                                            sListener.onPayFailure(info, new PayResult(400, "AMBIGUOUS_VERIFICATION_ORDER"));
                                            sListener = null;
                                        }

                                        consumeAsync(purchase, info);
                                    } else {
                                        // Any other answer asks the user to retry; the purchase
                                        // stays unconsumed meanwhile.
                                        showRetryDialog(purchase, info);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onSuccess(final OrderInfo info) {
                            PrintLog.d("pay verify successorderId = " + info.getCustomerOrderId());
                            sAsync = false;
                            // For "inapp" the record is rewritten with the verified order, token
                            // and price data, and consumeAsync removes it after a successful
                            // consume. Other types are not consumed and finish right here.
                            if ("inapp".equals(info.getItemType())) {
                                String incompleteInfo = OrderInfo.itemToJson(info);
                                IncompleteOrderUtils.getInstance(sContext).putString(INCOMPLETE_INFO + info.getSku(), incompleteInfo);

                                consumeAsync(purchase, info);
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        //验证成功
                                        if (sLoadingDialog != null && sLoadingDialog.isShowing()) {
                                            sLoadingDialog.dismiss();
                                            sLoadingDialog = null;
                                        }

                                        sActivity = null;
                                        if (sListener != null) {
                                            sListener.onPaySuccess(info);
                                            sListener = null;
                                        }

                                    }
                                });
                            }
                        }
                    });
                } catch (final Exception e) {
                    // The exception text is uploaded as gp_pay_check before the user sees
                    // anything.
                    Protocol104T574.upload(sContext, Protocol104T574.Type.gp_pay_check, "0", e.toString());
                    // This runs on the executor thread, so the dialogs and the listener are
                    // handled on the main thread, as in the other places.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (sLoadingDialog != null && sLoadingDialog.isShowing()) {
                                sLoadingDialog.dismiss();
                                sLoadingDialog = null;
                            }

                            // Only an exception whose message is exactly "timeout" offers a retry.
                            // Other exceptions are reported to the listener as a failed
                            // verification; the purchase stays unconsumed.
                            if ("timeout".equals(e.getMessage())) {
                                //弹窗提醒
                                showRetryDialog(purchase, orderInfo);
                            } else if (sListener != null) {
                                sListener.onPayFailure(orderInfo, new PayResult(VERIFY_FAIL_CODE, VERIFY_FAIL_MSG));
                                sListener = null;
                            }
                        }
                    });
                }
            }
        });
    }

    public static void showRetryDialog(final Purchase purchase, final OrderInfo orderInfo) {
        // Without a live activity the dialog can't be built; any old retry dialog is closed and
        // sListener is not called on this path.
        if (sActivity == null || sActivity.isFinishing()) {
            if (sRetryDialog != null && sRetryDialog.isShowing()) {
                sRetryDialog.dismiss();
                sRetryDialog = null;
            }
            return;
        }

        ResourcesHelper resourcesHelper = ResourcesHelper.getInstance(GameSdkApi.sContext);
        // Not cancelable and ignores outside touches, so the user has to pick retry or give up.
        sRetryDialog = new AlertDialog.Builder(sActivity)
                .setTitle(resourcesHelper.getString("zaltanex_dialog_title"))
                .setMessage(resourcesHelper.getString("zaltanex_dialog_message"))
                .setPositiveButton(resourcesHelper.getString("zaltanex_dialog_positive_button_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sRetryDialog.dismiss();
                        // Retry runs verification again with the same purchase and order, then
                        // shows the verify spinner.
                        payVerifyAsync(purchase, orderInfo);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showLoadingDialog(true, ResourcesHelper.getInstance(sContext).getString("zaltanex_progress_dialog_message"));
                            }
                        });
                    }
                })
                .setNegativeButton(resourcesHelper.getString("zaltanex_dialog_negative_button_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Giving up reports 5001 and uploads gp_pay_check. The purchase stays
                        // unconsumed and any "inapp" record stays stored, so a later pay for the
                        // sku resumes through completeOrder.
                        if (sListener != null) {
                            sListener.onPayFailure(orderInfo, new PayResult(VERIFY_FAIL_CODE, VERIFY_FAIL_MSG));
                            sListener = null;
                        }
                        sRetryDialog.dismiss();

                        Protocol104T574.upload(sContext, Protocol104T574.Type.gp_pay_check, "0", VERIFY_FAIL_CODE, VERIFY_FAIL_MSG);
                    }
                })
                .setCancelable(false)
                .create();
        sRetryDialog.setCanceledOnTouchOutside(false);
        sRetryDialog.show();
    }

    public static void showLoadingDialog(boolean showText, String text) {
        // A new dialog is built on sActivity when none exists or its owner activity is gone or
        // finishing; otherwise the existing one is reused with new text. Every caller runs it on
        // the main thread, as dialogs require.
        if (sLoadingDialog == null || sLoadingDialog.getOwnerActivity() == null || sLoadingDialog.getOwnerActivity().isFinishing()) {
            sLoadingDialog = new PayLoadingDialog(sActivity, R.style.PayLoadingDialog);
        }

        sLoadingDialog.show();
        sLoadingDialog.showText(showText);
        sLoadingDialog.setText(text);
    }

    /**
     * 查询商品信息，主要用来查询某用户是否已经购买某商品
     */
    public static void queryInventory(List<String> urls, String itemType, PayHelper.QueryInventoryFinishedListener listener) {
        // Does nothing, and never calls the listener, when paySetup has not created the helper.
        if (sHelper == null)
            return;

        sHelper.queryInventoryAsync(true, itemType, urls, listener);
    }
}
