package com.cs.bd.ad;

import android.content.Context;

import com.cs.bd.ad.params.ClientParams;
import com.cs.bd.commerce.util.LogUtils;

/**
 * Entry of the commerce ad SDK: keeps the context, the ids and the client data its ad requests
 * carry.
 */
public class AdSdkApi {

	public static Context sContext;
	public static String sProcessName;
	public static String sUserId;
	public static String sGoogleAdId;
	public static String sProductId;
	public static ClientParams sClientParams;

	/**
	 * The SDK logs through the shared commerce log switch.
	 */
	public static void setEnableLog(boolean enable) {
		LogUtils.setShowLog(enable);
	}

	/**
	 * The process name may be null.
	 */
	public static void initSDK(Context context, String processName, String userId, String googleAdId,
							   String productId, ClientParams clientParams) {
		// The application context is kept, so no Activity outlives its screen here.
		sContext = context.getApplicationContext();
		sProcessName = processName;
		sUserId = userId;
		sGoogleAdId = googleAdId;
		sProductId = productId;
		sClientParams = clientParams;
		// The arguments are evaluated even while logging is off, so a null clientParams throws
		// here.
		LogUtils.i("Ad_SDK", "initSDK:", productId, " channel:", clientParams.channel);
	}

	/**
	 * May run before initSDK; the newest client data replaces the kept one.
	 */
	public static void setClientParams(Context context, ClientParams clientParams) {
		// A context kept earlier, for example by initSDK, is not replaced.
		if (sContext == null) {
			sContext = context.getApplicationContext();
		}
		// Replaced without merging; fields set only on the old params are lost.
		sClientParams = clientParams;
		// clientParams must not be null, since its fields are read for the log.
		LogUtils.i("Ad_SDK", "setClientParams channel:", clientParams.channel, " useFrom:", clientParams.useFrom);
	}
}
