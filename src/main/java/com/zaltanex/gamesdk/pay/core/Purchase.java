package com.zaltanex.gamesdk.pay.core;

/**
 * A purchase as the store reports it: Google order id, package, SKU and the purchase token the pay
 * server verifies.
 */
public class Purchase {
    /**
     * The type the caller gave, not read from the store's purchase.
     */
    public String mItemType;
    public String mOrderId;
    public String mPackageName;
    public String mSku;
    public String mToken;

    /**
     * Fields are copied once here; mToken is what consume sends to the store.
     */
    public Purchase(String itemType, com.android.billingclient.api.Purchase purchase) {
        mItemType = itemType;
        mOrderId = purchase.getOrderId();
        mPackageName = purchase.getPackageName();
        mSku = purchase.getSku();
        mToken = purchase.getPurchaseToken();
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }
}
