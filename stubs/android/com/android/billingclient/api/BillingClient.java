// Stand-in for the Google Play BillingClient: answers unpaid unless a test asks otherwise.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean nextFlowPaid;
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test-only: the products the store reports as owned (none by default); an owned one keeps its token. */
    public static synchronized void setOwned(String... productIds) {
        owned.keySet().retainAll(Arrays.asList(productIds));
        for (String id : productIds) {
            owned.computeIfAbsent(id, Purchase::new);
        }
    }

    /** Test-only: back to the store's own answers, nothing owned and nothing paid. */
    public static synchronized void reset() {
        owned.clear();
        nextFlowPaid = false;
    }

    /** Test-only: the next purchase flow ends paid, once. */
    public static synchronized void answerNextFlowPaid() {
        nextFlowPaid = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Reports setup as OK (0) on the main looper without connecting, unlike the real client, which
     * binds to the Play Store service.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(0, "")));
    }

    public void endConnection() {
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> purchases;
        synchronized (BillingClient.class) {
            purchases = new ArrayList<>(owned.values());
        }
        post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(0, ""), purchases));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(new ProductDetails(product.productId));
        }
        post(() -> detailsListener.onProductDetailsResponse(new BillingResult(0, ""), details));
    }

    /**
     * Opens no Play purchase screen and always returns OK. The outcome reaches only the listener:
     * OK with a new purchase, item already owned (7), or user canceled (1).
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.offers.get(0).details.productId;
        BillingResult result;
        List<Purchase> purchases = null;
        synchronized (BillingClient.class) {
            if (nextFlowPaid) {
                nextFlowPaid = false;
                result = new BillingResult(0, "");
                purchases = Collections.singletonList(new Purchase(productId));
            } else if (owned.containsKey(productId)) {
                result = new BillingResult(7, "Item already owned");
            } else {
                result = new BillingResult(1, "User canceled");
            }
        }
        List<Purchase> list = purchases;
        post(() -> listener.onPurchasesUpdated(result, list));
        return new BillingResult(0, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        post(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(0, "")));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
