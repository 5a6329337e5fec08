/*
 * Loads one full-screen video ad through TTAdSdk and returns it to IAdLoadListener as a
 * single-item list. Before delivery it attaches an interaction listener that forwards show,
 * video-bar click and close to the params' ILoadAdvertDataListener. Video completion is forwarded
 * only when that listener also implements IVLoadAdvertDataListener. Skips and the cached signal
 * are ignored, so success is reported on load rather than on cache.
 */
package com.cs.bd.ad.sdk.adsrc.toutiao;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.cs.bd.ad.manager.AdSdkManager.ILoadAdvertDataListener;
import com.cs.bd.ad.manager.AdSdkManager.IVLoadAdvertDataListener;
import com.cs.bd.ad.sdk.SdkAdContext;
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg;
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener;

import java.util.Arrays;
import java.util.List;

/**
 * 穿山甲插屏视频
 */
public class TTInterstitialVideoLoader extends TTLoader {


	@Override
	public void startLoad(AdSlot.Builder adSlotBuilder, final AdSrcCfg adSrcCfg, final IAdLoadListener listener) {
		Context context = SdkAdContext.getContextPriorActivity(adSrcCfg.getAdSdkParams().mContext);
		AdSlot adSlot = adSlotBuilder.build();
		TTAdSdk.getAdManager().createAdNative(context).loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
			@Override
			public void onError(int code, String msg) {
				listener.onFail(code, msg);
			}

			@Override
			public void onFullScreenVideoAdLoad(final TTFullScreenVideoAd ttFullScreenVideoAd) {
				ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
					@Override
					public void onAdShow() {
						// The listener is fetched from the params for each event rather than
						// captured at load.
						ILoadAdvertDataListener loadListener = adSrcCfg.getAdSdkParams().mLoadAdvertDataListener;
						loadListener.onAdShowed(ttFullScreenVideoAd);
					}

					@Override
					public void onAdVideoBarClick() {
						// For this format, a click on the video bar is what counts as an ad click.
						ILoadAdvertDataListener loadListener = adSrcCfg.getAdSdkParams().mLoadAdvertDataListener;
						loadListener.onAdClicked(ttFullScreenVideoAd);
					}

					@Override
					public void onAdClose() {
						ILoadAdvertDataListener loadListener = adSrcCfg.getAdSdkParams().mLoadAdvertDataListener;
						loadListener.onAdClosed(ttFullScreenVideoAd);
					}

					@Override
					public void onVideoComplete() {
						ILoadAdvertDataListener loadListener = adSrcCfg.getAdSdkParams().mLoadAdvertDataListener;
						// Plain ILoadAdvertDataListener implementations get no completion event;
						// the instanceof check lets them be used unchanged.
						if (loadListener instanceof IVLoadAdvertDataListener) {
							((IVLoadAdvertDataListener) loadListener).onVideoPlayFinish(ttFullScreenVideoAd);
						}
					}

					@Override
					public void onSkippedVideo() {

					}
				});
				List<Object> resultList = Arrays.asList(ttFullScreenVideoAd);
				listener.onSuccess(resultList);
			}

			// Success was already reported in onFullScreenVideoAdLoad, so the caller may get the
			// ad before its video is cached.
			@Override
			public void onFullScreenVideoCached() {

			}
		});
	}
}
