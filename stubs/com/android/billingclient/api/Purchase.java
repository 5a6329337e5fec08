// Stand-in for the Google Play Billing Library's Purchase (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

/**
 * Carries no purchase state or signature; every purchase here counts as completed.
 */
public class Purchase {
    private final String orderId;
    private final String packageName;
    private final String sku;
    final String type;
    private final String purchaseToken;

    Purchase(String orderId, String packageName, String sku, String type, String purchaseToken) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.sku = sku;
        this.type = type;
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
