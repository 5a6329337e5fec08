/*
 * Loads native ads from the ad SDK in one of two forms and hands them to IAdLoadListener as a
 * List<Object>. load reads the app id, the placement id and a Context that prefers an Activity. It
 * takes the express (template) path when GdtAdCfg enables it, and the unified data path otherwise,
 * including when no GdtAdCfg is set. Both paths request getDesireCount() ads and pass SDK errors
 * to onFail with the SDK's code and message. Only the express path forwards show, click and close
 * events, per ad view, to the ILoadAdvertDataListener in the params.
 */
package com.cs.bd.ad.sdk.adsrc.gdt;

import android.content.Context;

import com.cs.bd.ad.manager.AdSdkManager.ILoadAdvertDataListener;
import com.cs.bd.ad.sdk.GdtAdCfg;
import com.cs.bd.ad.sdk.SdkAdContext;
import com.cs.bd.ad.sdk.adsrc.AdLoader;
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg;
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * GDT原生加载器
 */
public class GdtNativeLoader implements AdLoader {

	@Override
	public void load(final AdSrcCfg adSrcCfg, final IAdLoadListener listener) {
		String appId = adSrcCfg.getAppId();
		String posId = adSrcCfg.getPlacementId();
		Context context = SdkAdContext.getContextPriorActivity(adSrcCfg.getAdSdkParams().mContext);
		GdtAdCfg gdtAdCfg = adSrcCfg.getAdSdkParams().mGdtAdCfg;
		// A null config falls through to loadNormal, so loadExpress can read mGdtAdCfg without a
		// null check.
		if (gdtAdCfg != null && gdtAdCfg.isUseNativeAdExpress()) {
			loadExpress(context, appId, posId, adSrcCfg, listener);
		} else {
			loadNormal(context, appId, posId, adSrcCfg, listener);
		}

	}

	/**
	 * On this path only load success and failure are reported; no interaction events are forwarded
	 * from here.
	 */
	private void loadNormal(Context context, String appId, String posId, final AdSrcCfg adSrcCfg, final IAdLoadListener listener) {
		// 1.创建SDK广告的管理器
		NativeUnifiedAD adManager = new NativeUnifiedAD(context, appId, posId, new NativeADUnifiedListener() {
			// 2.监听广告加载结果
			@Override
			public void onADLoaded(List<NativeUnifiedADData> nativeUnifiedADData) {
				// 3.把SDK的广告包装成模块内部通用格式的广告
				List<Object> adList = new ArrayList<Object>(nativeUnifiedADData);
				// 4.通知广告加载成功
				listener.onSuccess(adList);
			}

			@Override
			public void onNoAD(AdError adError) {
				// 4.通知广告加载失败
				listener.onFail(adError.getErrorCode(), adError.getErrorMsg());
			}
		});
		// 5.通知SDK开始加载广告
		adManager.loadData(adSrcCfg.getDesireCount());
	}

	private void loadExpress(Context context, String appId, String posId, final AdSrcCfg adSrcCfg, final IAdLoadListener listener) {
		// 1.从设置中取出参数

		GdtAdCfg adCfg = adSrcCfg.getAdSdkParams().mGdtAdCfg;

		// 广告模板尺寸
		ADSize adSize;
		// A configured size wins; otherwise the template spans the full width and takes an
		// automatic height.
		if (adCfg.getNativeAdSize() != null) {
			adSize = adCfg.getNativeAdSize();

		} else {
			adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);

		}

		NativeExpressAD adManager = new NativeExpressAD(context, adSize, appId, posId, new NativeExpressAD.NativeExpressADListener() {

			@Override
			public void onADLoaded(List<NativeExpressADView> adList) {
				// Each NativeExpressADView becomes one result entry, in SDK order; an empty SDK
				// list still counts as success.
				List<Object> resultList = new ArrayList<>(adList);
				listener.onSuccess(resultList);
			}

			// Render results are ignored, and success is reported at load time before any view has
			// rendered.
			@Override
			public void onRenderFail(NativeExpressADView nativeExpressADView) {

			}

			@Override
			public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

			}

			@Override
			public void onADExposure(NativeExpressADView nativeExpressADView) {
				// Events carry the specific view, so with several ads loaded the listener can tell
				// which one was shown.
				ILoadAdvertDataListener loadListener = adSrcCfg.getAdSdkParams().mLoadAdvertDataListener;
				loadListener.onAdShowed(nativeExpressADView);
			}

			@Override
			public void onADClicked(NativeExpressADView nativeExpressADView) {
				ILoadAdvertDataListener loadListener = adSrcCfg.getAdSdkParams().mLoadAdvertDataListener;
				loadListener.onAdClicked(nativeExpressADView);
			}

			@Override
			public void onADClosed(NativeExpressADView nativeExpressADView) {
				ILoadAdvertDataListener loadListener = adSrcCfg.getAdSdkParams().mLoadAdvertDataListener;
				loadListener.onAdClosed(nativeExpressADView);
			}

			@Override
			public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

			}

			@Override
			public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

			}

			@Override
			public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

			}

			@Override
			public void onNoAD(AdError adError) {
				listener.onFail(adError.getErrorCode(), adError.getErrorMsg());
			}
		});
		// Requests getDesireCount() templates in a single call.
		adManager.loadAD(adSrcCfg.getDesireCount());
	}
}
