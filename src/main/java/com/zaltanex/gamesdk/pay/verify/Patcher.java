/*
 * Redeems patch codes, which the UI calls promo codes. patcher sends the openid and code through
 * HttpUtil.patcher, turns the reply's errorResult into a listener call on the main thread and
 * uploads a gp_pay_patcher statistic. On success it also starts Delivery.patcherDelivery without a
 * listener. patcherWithUI wraps this in a dialog that checks the code format first and shows the
 * loading dialog held in the static loadingDialog field.
 */
package com.zaltanex.gamesdk.pay.verify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import net.core.Callback;
import net.core.http.response.HttpResponse;

import com.zaltanex.gamesdk.GameSdkApi;
import com.zaltanex.gamesdk.R;
import com.zaltanex.gamesdk.common.bean.OrderInfo;
import com.zaltanex.gamesdk.http.HttpUtil;
import com.zaltanex.gamesdk.pay.callback.PatcherListener;
import com.zaltanex.gamesdk.statistics.Protocol104T574;
import com.zaltanex.gamesdk.utils.ResourcesHelper;
import com.zaltanex.gamesdk.widget.PayLoadingDialog;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Patcher {

    /**
     * Two letters, each P or C, then an underscore, then 10 to 50 letters or digits:
     * "PC_abc1234567" matches, while "PC_abc123" has only six characters after the underscore and
     * fails.
     */
    public static final String REGEX_PATCH_CODE = "^([PC]{2})_([0-9a-zA-Z]{10,50})$";
    /**
     * JSON_EXCEPTION and SERVER_ERROR are produced by patcher itself; the rest are compared with
     * the server's errorCode, and patcherWithUI singles out only PATCH_CODE_HAS_CONSUMED and
     * LIMIT_REACH.
     */
    public static final String JSON_EXCEPTION = "JSON_EXCEPTION";
    public static final String SERVER_ERROR = "SERVER_ERROR";
    public static final String PATCH_CODE_HAS_CONSUMED = "PATCH_CODE_HAS_CONSUMED";
    public static final String NO_QUALIFICATION = "NO_QUALIFICATION";
    public static final String NO_REMAIN = "NO_REMAIN";
    public static final String NO_EFFICIENT = "NO_EFFICIENT";
    public static final String EXPIRED = "EXPIRED";
    public static final String OPEN_ID_NOT_MATCH = "OPEN_ID_NOT_MATCH";
    public static final String INVALID_CODE = "INVALID_CODE";
    public static final String CLIENT_ID_NOT_MATCH = "CLIENT_ID_NOT_MATCH";
    public static final String LIMIT_REACH = "LIMIT_REACH";

    /**
     * Shared by all patcherWithUI calls; showLoadingDialog creates or reuses it, and both result
     * callbacks dismiss it.
     */
    public static PayLoadingDialog loadingDialog;

    /**
     * Pattern.matches must match the whole string, so extra text before or after the code fails.
     */
    public static boolean isPatchCodeAndEmailLegal(String patchCode) {
        return Pattern.matches(REGEX_PATCH_CODE, patchCode);
    }

    /**
     * 传送openid和patch code到服务端，返回商品信息
     * 成功后自动补单上报
     */
    public static void patcher(final String openid, final String patchCode, final PatcherListener listener) {

        final Handler handler = new Handler(Looper.getMainLooper());
        // The callbacks' thread is not set here, so every listener call is posted to the main
        // looper.
        HttpUtil.patcher(openid,patchCode, new Callback() {
            @Override
            public void onComplete(final HttpResponse response) {
                try {
                    String result = response.body;
                    // Any body that is not valid JSON ends in the JSON_EXCEPTION path.
                    JSONObject responseJson = new JSONObject(result);

                    JSONObject errorResultResponse = responseJson.optJSONObject("errorResult");
                    String errorCode = errorResultResponse.optString("errorCode");
                    final String errorMsg = errorResultResponse.optString("errorMsg");

                    // Only SUCCESS reads data; any other code, such as EXPIRED, goes to onFailure
                    // with the server's code.
                    if ("SUCCESS".equals(errorCode)) {

                        JSONObject dataJson = responseJson.optJSONObject("data");
                        String productId = dataJson.optString("productId");
                        final String codeType = dataJson.optString("codeType");
                        if (listener != null) {

                            final OrderInfo orderInfo = new OrderInfo(openid,productId, "", "", true);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSuccess(codeType, orderInfo);
                                }
                            });
                            // Delivery verification starts only when a listener was given, and
                            // with a null listener of its own, Delivery neither calls back nor
                            // uploads a statistic.
                            Delivery.patcherDelivery(openid,patchCode,null);
                        }

                        Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_patcher, "1");
                    } else {

                        if (listener != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFailure(errorCode, new Exception(errorMsg));
                                }
                            });
                        }
                        Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_patcher, "0", errorMsg);
                    }
                } catch (final JSONException jsonE) {
                    Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_patcher, "0", jsonE.toString());

                    if (listener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailure(JSON_EXCEPTION, jsonE);
                            }
                        });
                    }
                }

            }

            @Override
            public void onError(final Exception e) {
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(SERVER_ERROR, e);
                        }
                    });
                }
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_patcher, "0", e.toString());
            }
        });
    }


    /**
     * Resolves a view id by name through ResourcesHelper.
     */
    public static int getIdByName(Context context, String name) {

        return ResourcesHelper.getInstance(context).getId(name);
    }

    /**
     * 集成一个简单的补单ui
     *
     * @param activity
     * @param openid
     * @param listener
     */
    public static void patcherWithUI(final Activity activity, final String openid, final PatcherListener listener) {
        View patcherCodeView = LayoutInflater.from(activity).inflate(R.layout.zaltanex_patcher_dialog, null);
        final Dialog patcherCodeDialog = new Dialog(activity);
        patcherCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        patcherCodeDialog.setContentView(patcherCodeView);

        // Views are found by name, so the layout must contain ids named patchCode and patcher.
        final EditText codeEt = (EditText) patcherCodeView.findViewById(getIdByName(activity, "patchCode"));
        patcherCodeView.findViewById(getIdByName(activity, "patcher")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String patchCode = codeEt.getText().toString();
                // A badly formed code shows a toast and sends nothing; the dialog stays open for
                // another try.
                if (!isPatchCodeAndEmailLegal(patchCode)) {
                    Toast.makeText(activity, "please input right promo code", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The loading dialog goes up before the request and is dismissed in both callbacks
                // below.
                showLoadingDialog(activity);
                patcher(openid, patchCode, new PatcherListener() {

                    @Override
                    public void onSuccess(String codeType, OrderInfo orderInfo) {
                        // listener is called without a null check, so patcherWithUI needs a
                        // non-null one. These callbacks run on the main thread because patcher
                        // posts them there, which lets them show toasts and dismiss dialogs.
                        listener.onSuccess(codeType, orderInfo);

                        Toast.makeText(activity, "You have successfully redeemed your code.", Toast.LENGTH_SHORT).show();
                        patcherCodeDialog.dismiss();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(String errorCode, Exception ex) {
                        listener.onFailure(errorCode, ex);
                        // SERVER_ERROR gives a timeout toast, and PATCH_CODE_HAS_CONSUMED or
                        // LIMIT_REACH gives a used-code toast. Every other code, JSON_EXCEPTION
                        // included, gives the invalid-code toast.
                        if (SERVER_ERROR.equals(errorCode)) {

                            Toast.makeText(activity, "Connetction timed out.", Toast.LENGTH_SHORT).show();
                        } else if (PATCH_CODE_HAS_CONSUMED.equals(errorCode) || LIMIT_REACH.equals(errorCode)) {

                            Toast.makeText(activity, "The promo code has been used.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "Invalid promo code.", Toast.LENGTH_SHORT).show();
                        }
                        // The code dialog closes after any failure too, so retrying means calling
                        // patcherWithUI again.
                        patcherCodeDialog.dismiss();
                        loadingDialog.dismiss();
                    }
                });
            }
        });

        // Outside taps do not close the dialog; the back key still can, since cancelable is left
        // at its default.
        patcherCodeDialog.setCanceledOnTouchOutside(false);
        patcherCodeDialog.show();
    }

    public static void showLoadingDialog(Activity activity) {

        // The old dialog is reused while its owner activity is known and not finishing, even if
        // that owner is not the activity passed in; otherwise a new one is built for this
        // activity.
        if (loadingDialog == null || loadingDialog.getOwnerActivity() == null
                || loadingDialog.getOwnerActivity().isFinishing()) {

            loadingDialog = new PayLoadingDialog(activity, R.style.PayLoadingDialog);
        }
        // showText(false) and hideBackground are applied after show on every call, so a reused
        // dialog is set up the same way each time.
        loadingDialog.show();
        loadingDialog.showText(false);
        loadingDialog.hideBackground();
    }

}
