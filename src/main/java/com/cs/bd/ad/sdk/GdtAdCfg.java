package com.cs.bd.ad.sdk;

import com.qq.e.ads.nativ.ADSize;

/**
 * GDT options of an ad request: express native ads and their size (null: full width, own height).
 */
public class GdtAdCfg {

	private final boolean mUseNativeAdExpress;
	private final ADSize mNativeAdSize;

	/**
	 * Both values are fixed here; a null size means full width with the ad's own height.
	 */
	public GdtAdCfg(boolean useNativeAdExpress, ADSize nativeAdSize) {
		mUseNativeAdExpress = useNativeAdExpress;
		mNativeAdSize = nativeAdSize;
	}

	public boolean isUseNativeAdExpress() {
		return mUseNativeAdExpress;
	}

	public ADSize getNativeAdSize() {
		return mNativeAdSize;
	}
}
