// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing). No store is
// reachable here, so it answers unpaid: it connects, finds no purchases, lists no products, and
// sells nothing (a purchase flow ends SERVICE_UNAVAILABLE). Results arrive asynchronously on the
// main looper. Only a test may add a purchase (addPurchaseForTest); nothing in the app calls it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final List<Purchase> testPurchases = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test-only: makes later purchase queries return this purchase. */
    public static synchronized void addPurchaseForTest(Purchase purchase) {
        testPurchases.add(purchase);
    }

    /** Test-only: forgets the purchases added by addPurchaseForTest. */
    public static synchronized void clearPurchasesForTest() {
        testPurchases.clear();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        main.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases;
        synchronized (BillingClient.class) {
            purchases = new ArrayList<>(testPurchases);
        }
        if (!ready) purchases.clear();
        BillingResult result = new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        main.post(() -> listener.onQueryPurchasesResponse(result, purchases));
    }

    /** No store: no product is listed. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        BillingResult result = new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        main.post(() -> listener.onProductDetailsResponse(result, new ArrayList<>()));
    }

    /** No store: the flow ends unpaid, reported to the PurchasesUpdatedListener as well. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE);
        if (purchasesUpdatedListener != null) {
            main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, null));
        }
        return result;
    }

    /** Answers OK while connected; acknowledging grants nothing (the server verifies). */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result = new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        main.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {}

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
