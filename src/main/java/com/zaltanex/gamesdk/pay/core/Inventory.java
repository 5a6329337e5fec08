package com.zaltanex.gamesdk.pay.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Owned purchases and product details of one inventory query, by SKU.
 */
public class Inventory {
    /**
     * PayHelper.queryInventory fills these directly. Keys are SKUs, so there is one entry per SKU.
     */
    public Map<String, SkuDetail> mSkuMap = new HashMap<>();
    public Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public Purchase getPurchase(String sku) {
        // Returns null for a SKU that is not owned.
        return mPurchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public SkuDetail getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }
}
