package com.cs.bd.ad.sdk;

/**
 * Pangle options of an ad request: express banners and express interstitials.
 */
public class TouTiaoAdCfg {

	private final boolean mUseBannerAdExpress;
	private final boolean mUseInterstitialAdExpress;

	/**
	 * Both switches are fixed at construction and cannot change later.
	 */
	public TouTiaoAdCfg(boolean useBannerAdExpress, boolean useInterstitialAdExpress) {
		mUseBannerAdExpress = useBannerAdExpress;
		mUseInterstitialAdExpress = useInterstitialAdExpress;
	}

	public boolean isUseBannerAdExpress() {
		return mUseBannerAdExpress;
	}

	public boolean isUseInterstitialAdExpress() {
		return mUseInterstitialAdExpress;
	}
}
