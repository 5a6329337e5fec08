/*
 * Loads native ads through TTAdSdk for a Context that prefers an Activity. SDK errors go to
 * IAdLoadListener.onFail, and the loaded TTNativeAd list goes to onSuccess as a List<Object>. No
 * show or click events are forwarded from here.
 */
package com.cs.bd.ad.sdk.adsrc.toutiao;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.cs.bd.ad.sdk.SdkAdContext;
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg;
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 穿山甲原生广告
 */
public class TTNativeLoader extends TTLoader {


	@Override
	public void startLoad(AdSlot.Builder adSlotBuilder, final AdSrcCfg adSrcCfg, final IAdLoadListener listener) {
		Context context = SdkAdContext.getContextPriorActivity(adSrcCfg.getAdSdkParams().mContext);
		AdSlot adSlot = adSlotBuilder.build();
		TTAdSdk.getAdManager().createAdNative(context).loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
			@Override
			public void onError(int code, String msg) {
				listener.onFail(code, msg);
			}

			@Override
			public void onNativeAdLoad(List<TTNativeAd> adList) {
				// Copied in SDK order; an empty list is still delivered as success.
				listener.onSuccess(new ArrayList<Object>(adList));
			}
		});
	}
}
