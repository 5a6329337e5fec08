/*
 * Loads one rewarded video ad through TTAdSdk and delivers it to IAdLoadListener as a single-item
 * list when the load callback fires. Before delivery it installs an interaction listener that
 * forwards show, video-bar click and close to the ILoadAdvertDataListener in the params.
 * Completion is forwarded only when that listener is an IVLoadAdvertDataListener. Reward
 * verification, video errors, skips and the cached signal are not acted on.
 */
package com.cs.bd.ad.sdk.adsrc.toutiao;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.cs.bd.ad.manager.AdSdkManager.ILoadAdvertDataListener;
import com.cs.bd.ad.manager.AdSdkManager.IVLoadAdvertDataListener;
import com.cs.bd.ad.sdk.SdkAdContext;
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg;
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener;

import java.util.Arrays;
import java.util.List;

/**
 * 穿山甲激励视频加载逻辑
 */
public class TTRewardVideoLoader extends TTLoader {

	@Override
	public void startLoad(AdSlot.Builder adSlotBuilder, final AdSrcCfg adSrcCfg, final IAdLoadListener listener) {
		Context context = SdkAdContext.getContextPriorActivity(adSrcCfg.getAdSdkParams().mContext);
		AdSlot adSlot = adSlotBuilder.build();
		TTAdSdk.getAdManager().createAdNative(context).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
			@Override
			public void onError(int code, String msg) {
				listener.onFail(code, msg);
			}

			@Override
			public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
				ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
					@Override
					public void onAdShow() {
						ILoadAdvertDataListener loadListener = adSrcCfg.getAdSdkParams().mLoadAdvertDataListener;
						loadListener.onAdShowed(ad);
					}

					@Override
					public void onAdVideoBarClick() {
						ILoadAdvertDataListener loadListener = adSrcCfg.getAdSdkParams().mLoadAdvertDataListener;
						// A click on the video bar stands for the ad click.
						loadListener.onAdClicked(ad);
					}

					@Override
					public void onAdClose() {
						ILoadAdvertDataListener loadListener = adSrcCfg.getAdSdkParams().mLoadAdvertDataListener;
						loadListener.onAdClosed(ad);
					}

					@Override
					public void onVideoComplete() {
						ILoadAdvertDataListener loadListener = adSrcCfg.getAdSdkParams().mLoadAdvertDataListener;
						// Only listeners that also implement IVLoadAdvertDataListener hear about
						// completion; others get nothing.
						if (loadListener instanceof IVLoadAdvertDataListener) {
							((IVLoadAdvertDataListener) loadListener).onVideoPlayFinish(ad);
						}
					}

					@Override
					public void onVideoError() {

					}

					@Override
					public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

					}

					@Override
					public void onSkippedVideo() {

					}
				});

				List<Object> resultList = Arrays.asList(ad);
				listener.onSuccess(resultList);

			}

			// Success was already sent on load, so delivery does not wait for caching.
			@Override
			public void onRewardVideoCached() {

			}
		});
	}
}
