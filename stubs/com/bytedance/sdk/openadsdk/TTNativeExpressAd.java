package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Bytedance Pangle SDK: a loaded express ad (banner or interstitial).
 */
public class TTNativeExpressAd {
}
