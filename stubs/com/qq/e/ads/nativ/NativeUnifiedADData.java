package com.qq.e.ads.nativ;

/**
 * Stand-in for the Tencent GDT SDK: one loaded native ad.
 */
public class NativeUnifiedADData {
}
