/*
 * Copies four values out of the library's SkuDetails when it is built, so the game reads plain
 * fields.
 */
package com.zaltanex.gamesdk.pay.core;

import com.android.billingclient.api.SkuDetails;

/**
 * A product's localised price, handed to the game.
 */
public class SkuDetail {
    public String mSku;
    public String mPrice;
    /**
     * The price in millionths of the currency unit, for example 0.99 as 990000.
     */
    public long mPriceAmountMicros;
    public String mPriceCurrencyCode;

    public SkuDetail(SkuDetails details) {
        mSku = details.getSku();
        mPrice = details.getPrice();
        mPriceAmountMicros = details.getPriceAmountMicros();
        mPriceCurrencyCode = details.getPriceCurrencyCode();
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}
