package com.cs.bd.ad.sdk.adsrc;

/**
 * Loads the ads of one ad source.
 */
public interface AdLoader {

	/**
	 * Results reach the listener, not the return value.
	 */
	void load(AdSrcCfg adSrcCfg, IAdLoadListener listener);
}
