// Stand-in for the Google Play Billing Library's BillingClient (com.android.billingclient:billing),
// which needs the Play Store app. Only the members the game SDK calls. It answers on the calling
// thread before returning: connected; details for every SKU asked; a purchase is cancelled by the
// user (unpaid) unless a test has called payNextPurchase() first; owned items are listed and
// consumed like the store would.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /** What the store holds for this device: bought and not consumed. */
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean payNext;
    private static int orderCount;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** The test's own call: the next purchase flow is paid instead of cancelled. */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored in this stub, which never produces pending purchases, unlike the library, where
         * it enables them.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /**
     * Always succeeds and calls back before returning, unlike the library, which binds to the Play
     * Store service and reports later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            // Every SKU gets details at one fixed price, unlike the library, which returns only
            // SKUs set up for the app.
            details.add(new SkuDetails(sku, params.type, "$0.99", 990000L, "USD"));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    /**
     * No purchase screen appears: the outcome is decided at once and the listener is called before
     * returning, unlike the library, whose flow runs in the store's UI.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result;
        List<Purchase> purchases = null;
        synchronized (BillingClient.class) {
            String sku = params.skuDetails.getSku();
            if (find(sku) != null) {
                result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned");
            } else if (!payNext) {
                result = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled");
            } else {
                payNext = false;
                if (params.oldSku != null) {
                    owned.remove(find(params.oldSku));
                }
                orderCount++;
                Purchase purchase = new Purchase(String.format("GPA.0000-0000-0000-%05d", orderCount),
                        context.getPackageName(), sku, params.skuDetails.getType(), UUID.randomUUID().toString());
                owned.add(purchase);
                purchases = new ArrayList<>();
                purchases.add(purchase);
                result = new BillingResult(BillingResponseCode.OK, "");
            }
        }
        listener.onPurchasesUpdated(result, purchases);
        return result;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (purchase.type.equals(skuType)) {
                    list.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), list);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(params.purchaseToken)) {
                    it.remove();
                    code = BillingResponseCode.OK;
                }
            }
        }
        responseListener.onConsumeResponse(new BillingResult(code, ""), params.purchaseToken);
    }

    private static Purchase find(String sku) {
        for (Purchase purchase : owned) {
            if (purchase.getSku().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }
}
