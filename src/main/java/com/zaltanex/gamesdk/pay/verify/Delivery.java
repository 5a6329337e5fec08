/*
 * Asks the server to confirm item delivery, either for a redeemed patch code or after a payment,
 * and reports back. Each method runs the blocking HttpUtil call on ExecutorHelper's pool and reads
 * errorResult from the JSON body. It then posts onSuccess or onFailure to the main thread, where
 * the gp_pay_delivery statistic is also uploaded. The two methods differ only in the HttpUtil call
 * and its second argument. Because uploads happen inside the posted runnables, a null listener
 * means no callback and no statistic.
 */
package com.zaltanex.gamesdk.pay.verify;

import android.os.Handler;
import android.os.Looper;

import net.core.http.response.HttpResponse;

import com.zaltanex.gamesdk.GameSdkApi;
import com.zaltanex.gamesdk.http.ExecutorHelper;
import com.zaltanex.gamesdk.http.HttpUtil;
import com.zaltanex.gamesdk.pay.callback.DeliveryListener;
import com.zaltanex.gamesdk.statistics.Protocol104T574;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivery 支付结果接收的返回通知
 */

public class Delivery {

    /**
     * 补单的发货校验
     *
     * @param openId
     * @param code
     * @param deliveryListener
     */
    public static void patcherDelivery(final String openId, final String code, final DeliveryListener deliveryListener) {

        // Built on the caller's thread but bound to the main looper, so listener calls reach the
        // UI thread whichever thread calls this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        ExecutorHelper.INSTANCE.execute(new Runnable() {

            @Override
            public void run() {

                // Blocks the pool thread until the request ends.
                HttpResponse response = HttpUtil.patcherDeliveryVerify(openId, code);

                // A null response or a non-success status skips parsing and goes to the else
                // branch.
                if (response != null && response.isSuccess()) {

                    String responseData = response.body;

                    try {

                        JSONObject jsonObject = new JSONObject(responseData);
                        // The outcome comes from errorResult in the body, not from the HTTP
                        // status, which has already passed.
                        final JSONObject errorResult = jsonObject.optJSONObject("errorResult");
                        String errorCode = errorResult.optString("errorCode");
                        final String msg = errorResult.optString("errorMsg");
                        // A missing errorCode reads as "" and lands in default.
                        switch (errorCode) {

                            // Only SUCCESS calls onSuccess and uploads the flag "1".
                            case "SUCCESS": {

                                if (deliveryListener != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            deliveryListener.onSuccess();
                                            Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_delivery, "1");
                                        }
                                    });
                                }
                                break;
                            }
                            // FAIL and INVALID_PARAM fall through to default, so they are handled
                            // exactly like any unknown code.
                            case "FAIL":
                            case "INVALID_PARAM":

                            default: {

                                if (deliveryListener != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            deliveryListener.onFailure(new Exception(msg));
                                            // Uploads flag "0" with code -1 and the server's
                                            // errorMsg, which is "" if the field is missing.
                                            Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_delivery, "0", -1, msg);
                                        }
                                    });
                                }
                            }
                        }
                    } catch (final JSONException e) {
                        // Reached when the body is not valid JSON; the parser's exception goes to
                        // the listener unchanged.
                        if (deliveryListener != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    deliveryListener.onFailure(e);
                                    Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_delivery, "0", -1, e.getMessage());
                                }
                            });
                        }
                    }
                } else {

                    if (deliveryListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A non-success response reports its own code and message.
                                if (response != null) {
                                    deliveryListener.onFailure(new Exception(response.message));
                                    Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_delivery, "0", response.code, response.message);
                                } else {

                                    // A null response has no code, so the shorter upload overload
                                    // is used with a fixed text.
                                    deliveryListener.onFailure(new Exception("can't connect to server"));
                                    Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_delivery, "0", "can't connect to server");
                                }
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * 支付成功后的发货校验
     *
     * @param openId
     * @param verificationId
     * @param deliveryListener
     */
    public static void payDelivery(final String openId, final String verificationId, final DeliveryListener deliveryListener) {

        // Same flow as patcherDelivery, using payDeliveryVerify and the verification id in place
        // of the patch code; the handler again targets the main looper.
        final Handler handler = new Handler(Looper.getMainLooper());
        ExecutorHelper.INSTANCE.execute(new Runnable() {

            @Override
            public void run() {

                // Runs on a pool thread, so the caller returns before the request finishes.
                HttpResponse response = HttpUtil.payDeliveryVerify(openId, verificationId);

                if (response != null && response.isSuccess()) {

                    String responseData = response.body;

                    try {

                        JSONObject jsonObject = new JSONObject(responseData);
                        final JSONObject errorResult = jsonObject.optJSONObject("errorResult");
                        String errorCode = errorResult.optString("errorCode");
                        final String msg = errorResult.optString("errorMsg");
                        // Same decision as in patcherDelivery: only SUCCESS succeeds, and every
                        // other errorCode fails with errorMsg.
                        switch (errorCode) {

                            case "SUCCESS": {

                                if (deliveryListener != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            deliveryListener.onSuccess();
                                            // Reports under the same gp_pay_delivery type and flag
                                            // as patch-code deliveries, so the two cannot be told
                                            // apart in this statistic.
                                            Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_delivery, "1");
                                        }
                                    });
                                }
                                break;
                            }
                            // These fall through to default like any unknown code.
                            case "FAIL":
                            case "INVALID_PARAM":

                            default: {

                                if (deliveryListener != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            deliveryListener.onFailure(new Exception(msg));
                                            Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_delivery, "0", -1, msg);
                                        }
                                    });
                                }
                            }
                        }
                    } catch (final JSONException e) {
                        // A body that is not valid JSON fails with the parser's exception.
                        if (deliveryListener != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    deliveryListener.onFailure(e);
                                    Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_delivery, "0", -1, e.getMessage());
                                }
                            });
                        }
                    }
                } else {

                    if (deliveryListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Separates a server error reply from no reply at all, as in
                                // patcherDelivery.
                                if (response != null) {
                                    deliveryListener.onFailure(new Exception(response.message));
                                    Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_delivery, "0", response.code, response.message);
                                } else {

                                    // A fixed text is used because no response exists to describe
                                    // the failure.
                                    deliveryListener.onFailure(new Exception("can't connect to server"));
                                    Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_delivery, "0", "can't connect to server");
                                }
                            }
                        });
                    }
                }
            }
        });
    }
}
