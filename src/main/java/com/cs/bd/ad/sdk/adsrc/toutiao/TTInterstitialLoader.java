/*
 * Loads interstitial ads through TTAdSdk. It takes the express interstitial call when
 * isUseInterstitialAdExpress() is set and the plain interaction-ad call otherwise, including when
 * the config is null. Each path builds the AdSlot from the given builder, creates a TTAdNative for
 * a Context that prefers an Activity, and passes SDK errors to onFail unchanged. The plain path
 * returns its one TTInteractionAd and forwards click, show and dismiss to the
 * ILoadAdvertDataListener in the params. The express path returns the SDK's list as is, without
 * event hooks.
 */
package com.cs.bd.ad.sdk.adsrc.toutiao;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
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
 * 穿山甲插屏加载器
 */
public class TTInterstitialLoader extends TTLoader {

	@Override
	public void startLoad(AdSlot.Builder adSlotBuilder, final AdSrcCfg adSrcCfg, final IAdLoadListener listener) {
		Context context = SdkAdContext.getContextPriorActivity(adSrcCfg.getAdSdkParams().mContext);
		TouTiaoAdCfg toutiaoAdCfg = adSrcCfg.getAdSdkParams().mTouTiaoAdCfg;
		if (toutiaoAdCfg != null && toutiaoAdCfg.isUseInterstitialAdExpress()) {
			loadExpress(context, adSlotBuilder, adSrcCfg, listener);
		} else {
			loadNormal(context, adSlotBuilder, adSrcCfg, listener);
		}

	}

	private void loadNormal(Context context, AdSlot.Builder adSlotBuilder, final AdSrcCfg adSrcCfg, final IAdLoadListener listener) {
		AdSlot adSlot = adSlotBuilder.build();
		TTAdSdk.getAdManager().createAdNative(context).loadInteractionAd(adSlot, new TTAdNative.InteractionAdListener() {
			@Override
			public void onError(int code, String msg) {
				listener.onFail(code, msg);
			}

			@Override
			public void onInteractionAdLoad(final TTInteractionAd ttInteractionAd) {
				// Hooked before delivery, so the caller receives an ad that already reports its
				// events.
				ttInteractionAd.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
					@Override
					public void onAdClicked() {
						ILoadAdvertDataListener loadListener = adSrcCfg.getAdSdkParams().mLoadAdvertDataListener;
						loadListener.onAdClicked(ttInteractionAd);
					}

					@Override
					public void onAdShow() {
						ILoadAdvertDataListener loadListener = adSrcCfg.getAdSdkParams().mLoadAdvertDataListener;
						loadListener.onAdShowed(ttInteractionAd);
					}

					@Override
					public void onAdDismiss() {
						// A dismiss is reported as onAdClosed, the same event other loaders send
						// on close.
						ILoadAdvertDataListener loadListener = adSrcCfg.getAdSdkParams().mLoadAdvertDataListener;
						loadListener.onAdClosed(ttInteractionAd);
					}
				});

				List<Object> resultList = Arrays.asList(ttInteractionAd);
				listener.onSuccess(resultList);

			}
		});
	}

	private void loadExpress(Context context, AdSlot.Builder adSlotBuilder, final AdSrcCfg adSrcCfg, final IAdLoadListener listener) {
		AdSlot adSlot = adSlotBuilder.build();
		TTAdSdk.getAdManager().createAdNative(context).loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String msg) {
				listener.onFail(code, msg);
			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
				// An empty SDK list is still reported as success.
				List<Object> resultList = new ArrayList<>(list);
				listener.onSuccess(resultList);
			}
		});
	}
}
