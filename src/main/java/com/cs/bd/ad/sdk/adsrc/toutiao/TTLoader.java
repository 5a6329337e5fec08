package com.cs.bd.ad.sdk.adsrc.toutiao;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.cs.bd.ad.sdk.adsrc.AdLoader;
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg;
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener;

/**
 * 穿山甲加载器基类: prepares the AdSlot with the placement id as its code id; each subclass picks
 * the Pangle API.
 */
public abstract class TTLoader implements AdLoader {

	@Override
	public void load(AdSrcCfg adSrcCfg, IAdLoadListener listener) {
		// The placement id becomes the slot's code id before any subclass adds its settings.
		AdSlot.Builder adSlotBuilder = new AdSlot.Builder().setCodeId(adSrcCfg.getPlacementId());
		startLoad(adSlotBuilder, adSrcCfg, listener);
	}

	/**
	 * The subclass must report the outcome to the listener itself.
	 */
	public abstract void startLoad(AdSlot.Builder adSlotBuilder, AdSrcCfg adSrcCfg, IAdLoadListener listener);
}
