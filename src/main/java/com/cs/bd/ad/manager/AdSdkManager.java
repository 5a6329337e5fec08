package com.cs.bd.ad.manager;

/**
 * Listeners of the commerce ad SDK's manager.
 */
public class AdSdkManager {

	/**
	 * Hears what happens to a loaded ad.
	 */
	public interface ILoadAdvertDataListener {
		/**
		 * Each callback receives the ad's view object as the SDK passed it.
		 */
		void onAdShowed(Object adViewObj);

		void onAdClicked(Object adViewObj);

		void onAdClosed(Object adViewObj);
	}

	/**
	 * Also hears that a video ad played to its end.
	 */
	public interface IVLoadAdvertDataListener extends ILoadAdvertDataListener {
		/**
		 * Reported only to listeners of video ads.
		 */
		void onVideoPlayFinish(Object adViewObj);
	}
}
