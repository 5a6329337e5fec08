/*
 * Loads a splash ad through TTAdSdk on the main thread and delivers it to IAdLoadListener.
 * startLoad only resolves the Context and posts a Runnable. The slot is built and the request made
 * when that Runnable runs, with mTimeOut from the params as the SDK timeout. SDK errors and
 * timeouts both become onFail. A loaded ad gets click and show forwarding before it is returned as
 * a single-item list.
 */
package com.cs.bd.ad.sdk.adsrc.toutiao;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.cs.bd.ad.manager.AdSdkManager.ILoadAdvertDataListener;
import com.cs.bd.ad.sdk.SdkAdContext;
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg;
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener;
import com.cs.bd.commerce.util.thread.CustomThreadExecutorProxy;

import java.util.Arrays;
import java.util.List;

/**
 * 穿山甲开屏
 */
public class TTSplashLoader extends TTLoader {

	@Override
	public void startLoad(final AdSlot.Builder adSlotBuilder, final AdSrcCfg adSrcCfg, final IAdLoadListener listener) {
		// Resolved on the calling thread and captured, so the Runnable uses the Context as it was
		// when startLoad was called.
		final Context context = SdkAdContext.getContextPriorActivity(adSrcCfg.getAdSdkParams().mContext);
		// 切换到主线程执行
		Runnable splashRunnable = new Runnable() {
			@Override
			public void run() {
				// Built inside the Runnable, so changes made to the builder after startLoad
				// returns, but before the Runnable runs, still apply.
				AdSlot adSlot = adSlotBuilder.build();
				TTAdSdk.getAdManager().createAdNative(context).loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
					@Override
					public void onError(int code, String msg) {
						listener.onFail(code, msg);
					}

					@Override
					public void onTimeout() {
						// A timeout ends the load as a failure, the same as an error, and no ad is
						// returned.
						listener.onFail(-1, "onTimeout");
					}

					@Override
					public void onSplashAdLoad(final TTSplashAd ttSplashAd) {
						ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
							@Override
							public void onAdClicked(View view, int type) {
								ILoadAdvertDataListener loadListener = adSrcCfg.getAdSdkParams().mLoadAdvertDataListener;
								loadListener.onAdClicked(ttSplashAd);
							}

							@Override
							public void onAdShow(View view, int type) {
								ILoadAdvertDataListener loadListener = adSrcCfg.getAdSdkParams().mLoadAdvertDataListener;
								loadListener.onAdShowed(ttSplashAd);
							}

							@Override
							public void onAdSkip() {

							}

							@Override
							public void onAdTimeOver() {

							}
						});

						List<Object> resultList = Arrays.asList(ttSplashAd);
						listener.onSuccess(resultList);
					}
				}, (int) adSrcCfg.getAdSdkParams().mTimeOut);
			}
		};
		// Posted rather than run inline, so startLoad returns before the request is made and all
		// callbacks come after that.
		CustomThreadExecutorProxy.getInstance().runOnMainThread(splashRunnable);
	}


}
