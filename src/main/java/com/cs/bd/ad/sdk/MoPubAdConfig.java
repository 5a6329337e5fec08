package com.cs.bd.ad.sdk;

/**
 * MoPub options of a banner request.
 */
public class MoPubAdConfig {

	/**
	 * Public and mutable; may stay null when no keywords are wanted.
	 */
	public String mKeyWords;
}
