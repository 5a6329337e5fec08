package com.cs.bd.ad.params;

import android.content.Context;

import com.cs.bd.ad.manager.AdSdkManager;
import com.cs.bd.ad.sdk.GdtAdCfg;
import com.cs.bd.ad.sdk.TouTiaoAdCfg;

/**
 * Parameters of one ad request: the context, the listener that hears show, click and close, the
 * per-network options (both may be null) and the timeout in ms.
 */
public class AdSdkParams {

	public Context mContext;
	public AdSdkManager.ILoadAdvertDataListener mLoadAdvertDataListener;
	public GdtAdCfg mGdtAdCfg;
	public TouTiaoAdCfg mTouTiaoAdCfg;
	/**
	 * The fields are set directly; nothing here checks that mContext or the listener is set.
	 */
	public long mTimeOut;
}
