package com.zaltanex.gamesdk.pay.callback;

/**
 * Result of a product details query; code is the billing response code as text.
 */
public interface SkuDetailListener<T> {
    /**
     * T is the success payload; PayHelper passes List<SkuDetail>.
     */
    void onSuccess(T result);

    void onFailure(String code, Exception e);
}
