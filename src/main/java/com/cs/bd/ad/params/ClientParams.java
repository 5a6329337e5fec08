package com.cs.bd.ad.params;

/**
 * Client data of the commerce ad SDK: the buy channel, its source, the first start time and
 * whether the app version changed.
 */
public class ClientParams {

	public final String channel;
	public final long firstStartTime;
	public final boolean versionChanged;
	/**
	 * The only mutable field; it stays null until set after construction.
	 */
	public String useFrom;

	public ClientParams(String channel, long firstStartTime, boolean versionChanged) {
		this.channel = channel;
		this.firstStartTime = firstStartTime;
		this.versionChanged = versionChanged;
	}
}
