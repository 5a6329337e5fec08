/*
 * Sends a purchase-verification request for an in-app item or a subscription, parses the server's
 * JSON reply and reports the outcome both to the gp_pay_check statistic and to an optional
 * listener. payVerify picks the HTTP call and the reply's key names from the item type, then
 * dispatches on the returned error code to verifySuccess or verifyFail. verifySuccess checks the
 * pay flags in the body and falls back to verifyFail when they are not true. A null response or an
 * unparseable body ends in onFailure with a fixed code and no switch dispatch.
 */
package com.zaltanex.gamesdk.pay.verify;

import net.core.http.response.HttpResponse;

import com.zaltanex.gamesdk.GameSdkApi;
import com.zaltanex.gamesdk.common.bean.OrderInfo;
import com.zaltanex.gamesdk.http.HttpUtil;
import com.zaltanex.gamesdk.statistics.Protocol104T574;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Verify {

	public static final String VERIFY_SUCCESS = "SUCCESS";
	public static final String VERIFY_FAIL = "FAIL";
	public static final String VERIFY_INVALID_PARAM = "INVALID_PARAM";

	public static void payVerify(String productKey, String packageName, String signature, String orderId, String token, String orderType, OrderInfo orderInfo, IVerifyListener payVerifyListener)throws IOException{
		// Key names default to the camelCase form used by in-app replies; the subscription branch
		// switches them to snake_case before parsing.
		String errorResult = "errorResult";
		String errorCode = "errorCode";
		String errorMsg = "errorMsg";

		HttpResponse response = null;
		// Only the exact item type "inapp" takes the in-app call; any other value, including null,
		// is treated as a subscription.
		if("inapp".equals(orderInfo.getItemType())){
			response = HttpUtil.payVerify(productKey, packageName, signature, orderId, token, orderType, orderInfo.getCustomerOrderId());
		} else {
			// The subscription call takes packageName before productKey, the reverse of the in-app
			// call's order.
			response = HttpUtil.subsVerify(packageName, productKey, signature, orderId, token, orderType, orderInfo.getCustomerOrderId());
			errorResult = "error_result";
			errorCode = "error_code";
			errorMsg = "error_msg";
		}
		if (response != null) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(response.body);
				//解析校验字段
				// A body without the error object throws JSONException here and is reported as a
				// failure below.
				JSONObject resErrorResultObj = jsonObject.getJSONObject(errorResult);
				String resErrorCode = resErrorResultObj.optString(errorCode);
				String resErrorMsg = resErrorResultObj.optString(errorMsg);
				// optString yields an empty string for a missing code, so the switch never sees
				// null; only "SUCCESS" reaches verifySuccess, while "FAIL", "INVALID_PARAM", empty
				// and any unknown code all go to verifyFail.
				switch (resErrorCode) {
					case VERIFY_SUCCESS:
						verifySuccess(payVerifyListener, response, jsonObject, resErrorCode, resErrorMsg, productKey, orderInfo);
						break;
					case VERIFY_FAIL:
						verifyFail(payVerifyListener, response, resErrorCode, resErrorMsg, productKey, orderInfo);
						break;
					case VERIFY_INVALID_PARAM:
					default:
						verifyFail(payVerifyListener, response, resErrorCode, resErrorMsg, productKey, orderInfo);
						break;
				}
			} catch (JSONException e) {
				// The exception text is uploaded as the extra-info field of the failed check
				// record.
				Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_check, Protocol104T574.OPERATE_FAIL, e.toString());
				e.printStackTrace();
				if (payVerifyListener != null) {
					payVerifyListener.onFailure(orderInfo,"JSON_EXCEPTION", e.getMessage());
				}
			}
		} else {
			if (payVerifyListener != null) {
				// A null response is reported to the listener only; no statistic record is
				// uploaded on this path.
				payVerifyListener.onFailure(orderInfo,"NETWORD_ERROR", "net error");
			}
		}
	}

	/**
	 * 校验失败
	 * @param verifyListener
	 * @param response
	 * @param errorCode
	 * @param errorMsg
	 * @param orderPrice
	 * @param orderInfo
	 */
	public static void verifyFail(IVerifyListener verifyListener, HttpResponse response, String errorCode, String errorMsg, String orderPrice, OrderInfo orderInfo) {
		// The response status code fills the network-status field, and whatever arrives as
		// orderPrice (payVerify passes its productKey here) fills the extra-info field.
		Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_check, Protocol104T574.OPERATE_FAIL, response.code, orderPrice);
		if (verifyListener != null) {
			verifyListener.onFailure(orderInfo,errorCode, errorMsg);
		}
	}

	/**
	 * 校验成功
	 * @param verifyListener
	 * @param response
	 * @param jsonObject
	 * @param resErrorCode
	 * @param resErrorMsg
	 * @param orderPrice
	 * @param orderInfo
	 */
	public static void verifySuccess(IVerifyListener verifyListener, HttpResponse response, JSONObject jsonObject, String resErrorCode, String resErrorMsg, String orderPrice, OrderInfo orderInfo) {
		//解析校验信息字段
		boolean paySuccess = false;
		// In-app replies carry their flags inside a nested "data" object; subscription replies
		// carry a single top-level "pay_success" flag.
		if("inapp".equals(orderInfo.getItemType())){
			//inapp订单：data中的verifySuccess与paySuccess都为true才算成功
			JSONObject dataJsonObj = jsonObject.optJSONObject("data");
			boolean verifySuccess = dataJsonObj.optBoolean("verifySuccess");
			paySuccess = dataJsonObj.optBoolean("paySuccess");
			// Both flags must be true; a missing flag reads as false, so {"verifySuccess":true}
			// alone fails.
			paySuccess = verifySuccess && paySuccess;
		} else {
			//验证订阅是否通过
			paySuccess = jsonObject.optBoolean("pay_success");
		}

		//如果校验成功则回调监听到上层
		if (paySuccess) {
			Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_check, Protocol104T574.OPERATE_SUCCESS);
			if (verifyListener != null) {

				// The order is marked paid just before onSuccess, and only when a listener is
				// registered.
				orderInfo.setPay(true);

				verifyListener.onSuccess(orderInfo);
			}
		} else {
			//校验失败则回调监听到上层
			verifyFail(verifyListener, response, resErrorCode, resErrorMsg, orderPrice, orderInfo);
		}
	}

	public interface IVerifyListener {
		public void onSuccess(OrderInfo purchaseInfo);
		public void onFailure(OrderInfo purchaseInfo, String errorCode, String errorMsg);
	}
}
