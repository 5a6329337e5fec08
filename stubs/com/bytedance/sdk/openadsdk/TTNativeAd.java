package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Bytedance Pangle SDK: a loaded native ad.
 */
public class TTNativeAd {
}
