/*
 * Loads one interstitial ad through the ad SDK's UnifiedInterstitialAD and reports it to the
 * caller's IAdLoadListener. load needs an Activity and fails with code 21 without one. Otherwise
 * it builds the ad with an empty ListenerWrapper, gives the wrapper the real listener, and only
 * then calls loadAD. The wrapper exists because the SDK takes a listener in the constructor, while
 * the real listener needs the ad object that constructor returns. Show, click and close events go
 * to the ILoadAdvertDataListener in the ad params, with the ad as argument.
 */
package com.cs.bd.ad.sdk.adsrc.gdt;

import android.app.Activity;

import com.cs.bd.ad.manager.AdSdkManager.ILoadAdvertDataListener;
import com.cs.bd.ad.sdk.SdkAdContext;
import com.cs.bd.ad.sdk.adsrc.AdLoader;
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg;
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener;
import com.cs.bd.commerce.util.LogUtils;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.Arrays;
import java.util.List;

/**
 * 广点通插屏加载器
 */
public class GdtInterstitialLoader implements AdLoader {

	@Override
	public void load(final AdSrcCfg adSrcCfg, final IAdLoadListener listener) {
		// An Activity is required here, not just any Context; with none, the load fails and no ad
		// object is created.
		Activity activity = SdkAdContext.getActivity(adSrcCfg.getAdSdkParams().mContext);
		if (activity == null) {
			listener.onFail(21, "GdtInterstitial广告需要Activity才能请求！");
			return;
		}
		String appId = adSrcCfg.getAppId();
		String posId = adSrcCfg.getPlacementId();
		// Created before the ad because the constructor needs a listener now, while the real
		// listener below must capture the final interstitialAd reference.
		ListenerWrapper wrapper = new ListenerWrapper();
		final UnifiedInterstitialAD interstitialAd = new UnifiedInterstitialAD(activity, appId, posId, wrapper);
		wrapper.setListener(new UnifiedInterstitialADListener() {
			@Override
			public void onADReceive() {
				// The success list always holds exactly this one ad.
				List<Object> adList = Arrays.asList(interstitialAd);
				listener.onSuccess(adList);
			}

			@Override
			public void onVideoCached() {

			}

			@Override
			public void onNoAD(AdError error) {
				listener.onFail(error.getErrorCode(), error.getErrorMsg());
			}

			public void onADOpened() {

			}

			@Override
			public void onADExposure() {
				// The data listener is read from the params when the event fires, not when load
				// was called.
				ILoadAdvertDataListener loadListener = adSrcCfg.getAdSdkParams().mLoadAdvertDataListener;
				loadListener.onAdShowed(interstitialAd);
			}

			@Override
			public void onADClicked() {
				ILoadAdvertDataListener loadListener = adSrcCfg.getAdSdkParams().mLoadAdvertDataListener;
				loadListener.onAdClicked(interstitialAd);
			}

			@Override
			public void onADLeftApplication() {

			}

			@Override
			public void onADClosed() {
				ILoadAdvertDataListener loadListener = adSrcCfg.getAdSdkParams().mLoadAdvertDataListener;
				loadListener.onAdClosed(interstitialAd);
			}
		});

		// Loading starts only after setListener. An early receive is still covered by the
		// wrapper's replay.
		interstitialAd.loadAD();
	}

	/**
	 * 先于真正的监听器创建，广告回来时若监听器尚未设置，则在设置时补发加载成功回调
	 */
	public static class ListenerWrapper implements UnifiedInterstitialADListener {

		public UnifiedInterstitialADListener mListener;
		/**
		 * Set on onADReceive and never cleared, so every later setListener replays the receive to
		 * the new listener.
		 */
		public boolean mLoadCalled;

		public void setListener(UnifiedInterstitialADListener listener) {
			mListener = listener;

			// Replays a receive that arrived while mListener was still null, so the load success
			// is not lost.
			if (mLoadCalled) {
				onADReceive();
			}
		}

		public ListenerWrapper() {
		}

		@Override
		public void onADReceive() {
			mLoadCalled = true;

			if (mListener != null) {
				mListener.onADReceive();
			}
		}

		@Override
		public void onNoAD(AdError adError) {
			// Unlike onADReceive, this and the other events are dropped, not replayed, if no
			// listener is set yet.
			if (mListener != null) {
				mListener.onNoAD(adError);
			}
		}

		public void onADOpened() {

		}

		@Override
		public void onADExposure() {
			if (mListener != null) {
				mListener.onADExposure();
			}
		}

		@Override
		public void onADClicked() {
			if (mListener != null) {
				mListener.onADClicked();
			}
		}

		@Override
		public void onADLeftApplication() {
			if (mListener != null) {
				mListener.onADLeftApplication();
			}
		}

		@Override
		public void onADClosed() {
			if (mListener != null) {
				mListener.onADClosed();
			}
		}

		@Override
		public void onVideoCached() {
			if (mListener != null) {
				// Only this forward is guarded: an exception from the listener is logged under the
				// Ad_SDK tag instead of reaching the SDK.
				try {
					mListener.onVideoCached();
				}catch (Throwable e) {
					LogUtils.w("Ad_SDK", "GdtInterstitialLoader error", e);
				}
			}
		}
	}


}
