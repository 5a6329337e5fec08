package com.cs.bd.ad.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * Picks the context an ad network is given.
 */
public class SdkAdContext {

	/**
	 * The context when it is an Activity, else null.
	 */
	public static Activity getActivity(Context context) {
		// A null context is not an Activity, so it gives null.
		return context instanceof Activity ? (Activity) context : null;
	}

	/**
	 * The Activity when the context is one, else the context itself.
	 */
	public static Context getContextPriorActivity(Context context) {
		// A null context returns null from both steps.
		Activity activity = getActivity(context);
		return activity != null ? activity : context;
	}
}
