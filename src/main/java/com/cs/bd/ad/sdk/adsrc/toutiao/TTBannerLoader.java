/*
 * Loads banner ads through the TTAdSdk ad manager. It uses the express banner call when
 * TouTiaoAdCfg enables it and the plain banner call otherwise, including when no config is set.
 * Each path builds the slot from the given AdSlot.Builder, creates a TTAdNative for a Context that
 * prefers an Activity, and reports to IAdLoadListener. The plain path wraps its single banner in a
 * one-item list and forwards its clicks and shows to the params' ILoadAdvertDataListener. The
 * express path passes the SDK list through with no event hooks.
 */
package com.cs.bd.ad.sdk.adsrc.toutiao;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cs.bd.ad.manager.AdSdkManager.ILoadAdvertDataListener;
import com.cs.bd.ad.sdk.SdkAdContext;
import com.cs.bd.ad.sdk.TouTiaoAdCfg;
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg;
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 穿山甲横幅广告加载
 */
public class TTBannerLoader extends TTLoader {

	@Override
	public void startLoad(AdSlot.Builder adSlotBuilder, final AdSrcCfg adSrcCfg, final IAdLoadListener listener) {
		Context context = SdkAdContext.getContextPriorActivity(adSrcCfg.getAdSdkParams().mContext);
		TouTiaoAdCfg toutiaoAdCfg = adSrcCfg.getAdSdkParams().mTouTiaoAdCfg;
		if (toutiaoAdCfg != null && toutiaoAdCfg.isUseBannerAdExpress()) {
			loadExpress(context, adSlotBuilder, adSrcCfg, listener);
		} else {
			loadNormal(context, adSlotBuilder, adSrcCfg, listener);
		}
	}

	private void loadNormal(Context context, AdSlot.Builder adSlotBuilder, final AdSrcCfg adSrcCfg, final IAdLoadListener listener) {
		AdSlot adSlot = adSlotBuilder.build();
		TTAdSdk.getAdManager().createAdNative(context).loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
			@Override
			public void onError(int code, String msg) {
				listener.onFail(code, msg);
			}

			@Override
			public void onBannerAdLoad(final TTBannerAd ttBannerAd) {
				// Attached before the ad is handed to the caller, so the hook is in place for any
				// later display.
				ttBannerAd.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
					@Override
					public void onAdClicked(View view, int type) {
						// The data listener is looked up in the params at event time, not captured
						// at load.
						ILoadAdvertDataListener loadListener = adSrcCfg.getAdSdkParams().mLoadAdvertDataListener;
						loadListener.onAdClicked(ttBannerAd);
					}

					@Override
					public void onAdShow(View view, int type) {
						ILoadAdvertDataListener loadListener = adSrcCfg.getAdSdkParams().mLoadAdvertDataListener;
						loadListener.onAdShowed(ttBannerAd);
					}
				});

				List<Object> resultList = Arrays.asList(ttBannerAd);
				listener.onSuccess(resultList);
			}
		});
	}

	private void loadExpress(Context context, AdSlot.Builder adSlotBuilder, final AdSrcCfg adSrcCfg, final IAdLoadListener listener) {
		AdSlot adSlot = adSlotBuilder.build();
		TTAdSdk.getAdManager().createAdNative(context).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String msg) {
				listener.onFail(code, msg);
			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
				// Copied into an Object list; an empty SDK list yields an empty success list
				// rather than a failure.
				List<Object> resultList = new ArrayList<>(list);
				listener.onSuccess(resultList);
			}
		});
	}
}
