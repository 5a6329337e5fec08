/*
 * Wraps the Play Billing client for setup, one purchase flow at a time, consumption and product
 * and inventory queries, turning each answer into a PayResult. startSetup must run first: it
 * builds mBillingClient, and every other call either checks isDisconnected or uses the client
 * directly. A purchase records its SKU, item type, listener and request code in fields, then the
 * store's answer comes back through mPurchasesUpdatedListener, which picks the matching purchase
 * and hands it to finishPurchase. The blocking calls (queryInventory, consume, querySkuDetails)
 * start the library's async request and wait on a CountDownLatch for up to QUERY_TIMEOUT_SECONDS.
 * Their async forms run them on ExecutorHelper and post the listener call through mHandler.
 */
package com.zaltanex.gamesdk.pay.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zaltanex.gamesdk.PrintLog;
import com.zaltanex.gamesdk.http.ExecutorHelper;
import com.zaltanex.gamesdk.pay.callback.SkuDetailListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Google Play billing for the SDK: setup, purchase flow, consume and queries. Results are
 * PayResult, code 0 = success, other codes as the billing service gives them. The public key is
 * kept, but a purchase is not checked here: the pay server verifies every one.
 * Listeners are called on the main thread; the sync queries must run on a worker thread.
 */
public class PayHelper {

    public static final String TAG = "PayHelper";

    /**
     * Codes 0 and above come from the billing service; -1 and -3 are also produced here for local
     * failures: -1 when no ready client exists, -3 when the latch wait runs out.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_TIMEOUT = -3;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_DISCONNECTED = -1;

    /**
     * 查询超时：30 秒
     */
    public static final long QUERY_TIMEOUT_SECONDS = 30;

    public Context mContext;
    public String mSignatureBase64;
    /**
     * Null until startSetup; isDisconnected counts null as disconnected, so queries fail with -1
     * rather than a NullPointerException.
     */
    public BillingClient mBillingClient;
    /**
     * Every listener call in this class except the setup listener is posted through this handler,
     * so it runs on the main thread whatever thread produced the result.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The purchase in flight: its listener until the store answers, its request code and item
     * type.
     */
    public OnIabPurchaseFinishedListener mPurchaseListener;
    /**
     * Stays -1 until the first purchase flow; handleActivityResult compares incoming request codes
     * against it.
     */
    public int mRequestCode = -1;
    public String mPurchasingItemType;
    /**
     * onPurchasesUpdated uses this to pick the purchase to report out of the list the store sends.
     */
    public String mPurchasingSku;

    public PayHelper(Context context, String base64PublicKey) {
        // getApplicationContext can return null, so the given context is kept in that case.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Each call builds a fresh client and replaces the previous one; the shared
     * mPurchasesUpdatedListener is registered so every purchase answer reaches finishPurchase.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mBillingClient = BillingClient.newBuilder(mContext)
                .setListener(mPurchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                PrintLog.d(TAG, "setup finished: " + billingResult.getResponseCode());
                listener.onIabSetupFinished(new PayResult(billingResult.getResponseCode(), billingResult.getDebugMessage()));
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnect is attempted here; afterwards isDisconnected reports true because
                // the client is no longer ready, and later queries fail with -1.
                listener.onServiceDisconnected();
            }
        });
    }

    public boolean isDisconnected() {
        return mBillingClient == null || !mBillingClient.isReady();
    }

    public PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
            // The loop keeps the last purchase whose SKU equals mPurchasingSku, wrapped with the
            // recorded item type; other purchases are dropped, and if none match the listener gets
            // a null purchase.
            Purchase purchase = null;
            if (purchases != null) {
                for (com.android.billingclient.api.Purchase p : purchases) {
                    if (p.getSku().equals(mPurchasingSku)) {
                        purchase = new Purchase(mPurchasingItemType, p);
                    }
                }
            }
            // For example, a user cancel arrives as code 1 with a null list, giving PayResult(1,
            // ...) and a null purchase. With no flow in flight, finishPurchase finds no listener
            // and does nothing.
            finishPurchase(new PayResult(billingResult.getResponseCode(), billingResult.getDebugMessage()), purchase);
        }
    };

    /**
     * Hands the outcome to the listener of the purchase in flight, once.
     */
    public void finishPurchase(final PayResult result, final Purchase purchase) {
        // The listener is taken and cleared before posting, so a second answer for the same flow
        // finds null and is dropped.
        final OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        if (listener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, List<String> oldSkus,
            int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        // All flow state is recorded before any step that can fail, so every exit path can reach
        // the listener through finishPurchase. A new flow overwrites the previous listener, so an
        // earlier unanswered flow is never reported.
        mRequestCode = requestCode;
        mPurchasingItemType = itemType;
        mPurchasingSku = sku;
        mPurchaseListener = listener;
        BillingResult result;
        try {
            List<String> skus = new ArrayList<>();
            skus.add(sku);
            // Blocks the caller for up to QUERY_TIMEOUT_SECONDS while the product details are
            // fetched; a disconnected client, a timeout or a non-zero answer throws PayException,
            // which is reported below with its own code.
            List<SkuDetails> details = querySkuDetails(itemType, skus);
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setSkuDetails(details.get(0));
            if (oldSkus != null && !oldSkus.isEmpty()) {
                // Only the first old SKU is passed on as the one being replaced.
                builder.setOldSku(oldSkus.get(0));
            }
            result = mBillingClient.launchBillingFlow(activity, builder.build());
        } catch (PayException e) {
            finishPurchase(e.getResult(), null);
            return;
        }
        // The store answers through onPurchasesUpdated; a flow that did not start is answered here.
        if (result.getResponseCode() != BILLING_RESPONSE_RESULT_OK) {
            finishPurchase(new PayResult(result.getResponseCode(), result.getDebugMessage()), null);
        }
    }

    /**
     * The store's answer arrives through its listener, so the result only says whether the
     * request code is the one of the last purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored.
        return requestCode == mRequestCode;
    }

    /**
     * Owned purchases are read first and keyed by SKU; their SKUs seed the details list, then
     * moreSkus are added without duplicates. For example, owned [a] and moreSkus [a, b] query
     * details for [a, b]. An empty list skips the details query, and a failed details query
     * throws, so the purchases already read are lost too.
     */
    public Inventory queryInventory(boolean querySkuDetails, String itemType, List<String> moreSkus) throws PayException {
        if (isDisconnected()) {
            throw new PayException(BILLING_RESPONSE_RESULT_SERVICE_DISCONNECTED, "Billing service disconnected");
        }
        com.android.billingclient.api.Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(itemType);
        if (purchasesResult.getResponseCode() != BILLING_RESPONSE_RESULT_OK) {
            throw new PayException(purchasesResult.getResponseCode(), "Error refreshing inventory (querying owned items).");
        }
        Inventory inventory = new Inventory();
        List<String> skus = new ArrayList<>();
        for (com.android.billingclient.api.Purchase p : purchasesResult.getPurchasesList()) {
            // Two purchases with the same SKU leave only the later one in the map.
            inventory.mPurchaseMap.put(p.getSku(), new Purchase(itemType, p));
            skus.add(p.getSku());
        }
        if (querySkuDetails) {
            if (moreSkus != null) {
                for (String sku : moreSkus) {
                    if (!skus.contains(sku)) {
                        skus.add(sku);
                    }
                }
            }
            if (!skus.isEmpty()) {
                for (SkuDetails details : querySkuDetails(itemType, skus)) {
                    inventory.mSkuMap.put(details.getSku(), new SkuDetail(details));
                }
            }
        }
        return inventory;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final String itemType, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        ExecutorHelper.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                // Starts as success; a PayException replaces it with the exception's result and
                // leaves the inventory null.
                PayResult result = new PayResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = null;
                try {
                    inventory = queryInventory(querySkuDetails, itemType, moreSkus);
                } catch (PayException e) {
                    result = e.getResult();
                }
                final PayResult finalResult = result;
                final Inventory finalInventory = inventory;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        ExecutorHelper.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                final PayResult result = consume(purchase);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        });
    }

    /**
     * Purchases are consumed one after another on one worker; the results keep the same order, so
     * results.get(i) belongs to purchases.get(i), and a failure does not stop the loop.
     */
    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        ExecutorHelper.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                final List<PayResult> results = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    results.add(consume(purchase));
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeMultiFinished(purchases, results);
                    }
                });
            }
        });
    }

    /**
     * Consumes one purchase and waits for the store's answer.
     */
    public PayResult consume(Purchase purchase) {
        // Unlike the queries, a consume failure is returned as a result rather than thrown.
        if (isDisconnected()) {
            return new PayResult(BILLING_RESPONSE_RESULT_SERVICE_DISCONNECTED, "Billing service disconnected");
        }
        // The holder and latch let the callback hand its result to this thread: the callback
        // writes before countDown, and a successful await makes that write visible here.
        final BillingResultHolder holder = new BillingResultHolder(null);
        final CountDownLatch latch = new CountDownLatch(1);
        mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getToken()).build(),
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        holder.result = billingResult;
                        latch.countDown();
                    }
                });
        // await returns false on timeout or interrupt; the consume request is not cancelled, only
        // no longer waited for.
        if (!await(latch)) {
            return new PayResult(BILLING_RESPONSE_RESULT_SERVICE_TIMEOUT, "Consume timed out");
        }
        return new PayResult(holder.result.getResponseCode(), holder.result.getDebugMessage());
    }

    /**
     * Details of in-app products, and of subscriptions for the SKUs that are not in-app products.
     */
    public List<SkuDetail> getSkuDetails(List<String> skus) throws PayException {
        // rest is a copy, so removing the SKUs found as in-app products leaves the caller's list
        // untouched. For example, [coins, vip] with only coins found as in-app queries [vip] as a
        // subscription. SKUs found in neither are simply absent, and either query failing throws.
        List<SkuDetail> list = new ArrayList<>();
        List<String> rest = new ArrayList<>(skus);
        for (SkuDetails details : querySkuDetails(BillingClient.SkuType.INAPP, skus)) {
            list.add(new SkuDetail(details));
            rest.remove(details.getSku());
        }
        if (!rest.isEmpty()) {
            for (SkuDetails details : querySkuDetails(BillingClient.SkuType.SUBS, rest)) {
                list.add(new SkuDetail(details));
            }
        }
        return list;
    }

    public void getSkuDetails(final List<String> skus, final SkuDetailListener<List<SkuDetail>> listener) {
        ExecutorHelper.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<SkuDetail> list = getSkuDetails(skus);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(list);
                        }
                    });
                } catch (final PayException e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The failure code is the PayResult's response as text, for example
                            // "-3" after a timeout.
                            listener.onFailure(String.valueOf(e.getResult().getResponse()), e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Asks the store for product details and waits for its answer.
     */
    public List<SkuDetails> querySkuDetails(String itemType, List<String> skus) throws PayException {
        if (isDisconnected()) {
            throw new PayException(BILLING_RESPONSE_RESULT_SERVICE_DISCONNECTED, "Billing service disconnected");
        }
        final BillingResultHolder holder = new BillingResultHolder(null);
        // Filled by the callback and returned only after the latch; a null list from the store
        // with code 0 gives an empty list.
        final List<SkuDetails> list = new ArrayList<>();
        final CountDownLatch latch = new CountDownLatch(1);
        mBillingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(itemType).build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        holder.result = billingResult;
                        if (skuDetailsList != null) {
                            list.addAll(skuDetailsList);
                        }
                        latch.countDown();
                    }
                });
        // The timeout is checked before the response code, because holder.result is only set once
        // the callback has run.
        if (!await(latch)) {
            throw new PayException(BILLING_RESPONSE_RESULT_SERVICE_TIMEOUT, "Querying product details timed out");
        }
        if (holder.result.getResponseCode() != BILLING_RESPONSE_RESULT_OK) {
            throw new PayException(holder.result.getResponseCode(), "Error querying product details");
        }
        return list;
    }

    /**
     * Shared wait for every blocking call; an interrupt counts as a timeout, and the thread's
     * interrupted status is cleared when InterruptedException is thrown.
     */
    public static boolean await(CountDownLatch latch) {
        try {
            return latch.await(QUERY_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * 计费返回码说明
     */
    public static String getResponseDesc(int code) {
        // Codes without a case give the number followed by ":Unknown", for example "12:Unknown".
        switch (code) {
            case -3:
                return "Service timeout";
            case -2:
                return "Feature not supported";
            case -1:
                return "Service disconnected";
            case 0:
                return "OK";
            case 1:
                return "User Canceled";
            case 2:
                return "Service Unavailable";
            case 3:
                return "Billing Unavailable";
            case 4:
                return "Item unavailable";
            case 5:
                return "Developer Error";
            case 6:
                return "Error";
            case 7:
                return "Item Already Owned";
            case 8:
                return "Item not owned";
            default:
                return code + ":Unknown";
        }
    }

    /**
     * Mutable box written by a billing callback and read by the waiting thread once the latch
     * opens.
     */
    public static class BillingResultHolder {
        public BillingResult result;

        public BillingResultHolder(BillingResult result) {
            this.result = result;
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(PayResult result);

        void onServiceDisconnected();
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(PayResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, PayResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<PayResult> results);
    }

    /**
     * Called once per purchase flow on the main thread; the purchase is null whenever the flow
     * failed or no returned purchase matched the SKU.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(PayResult result, Purchase purchase);
    }
}
