package com.cs.bd.ad.sdk.adsrc;

import com.cs.bd.ad.params.AdSdkParams;

/**
 * One ad source of a request: the request's parameters, the network's app id and placement id, and
 * how many ads to ask for.
 */
public class AdSrcCfg {

	private final AdSdkParams mAdSdkParams;
	private final String mAppId;
	private final String mPlacementId;
	private final int mDesireCount;

	/**
	 * Holds the values unchanged; desireCount is how many ads to ask this source for.
	 */
	public AdSrcCfg(AdSdkParams adSdkParams, String appId, String placementId, int desireCount) {
		mAdSdkParams = adSdkParams;
		mAppId = appId;
		mPlacementId = placementId;
		mDesireCount = desireCount;
	}

	public AdSdkParams getAdSdkParams() {
		return mAdSdkParams;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getPlacementId() {
		return mPlacementId;
	}

	public int getDesireCount() {
		return mDesireCount;
	}
}
