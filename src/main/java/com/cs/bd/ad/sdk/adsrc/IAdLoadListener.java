package com.cs.bd.ad.sdk.adsrc;

import java.util.List;

/**
 * Hears the result of one load: the loaded ads, or the network's error code and message.
 */
public interface IAdLoadListener {

	void onSuccess(List<Object> adList);

	/**
	 * The code and message are the network's own.
	 */
	void onFail(int code, String message);
}
