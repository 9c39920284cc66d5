// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing). No store is
// reachable here, so it answers unpaid: it connects, lists each queried product with one offer, and
// finds no purchases; a purchase flow ends USER_CANCELED with none. Results arrive asynchronously on
// the main looper. Only a test may add a purchase (addPurchaseForTest); nothing in the app calls it.
// Then purchase queries find it and a purchase flow answers OK with it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface ProductType {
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

    /** Test-only: makes later purchase queries and purchase flows return this purchase. */
    public static synchronized void addPurchaseForTest(Purchase purchase) {
        testPurchases.add(purchase);
    }

    /** Test-only: forgets the purchases added by addPurchaseForTest. */
    public static synchronized void clearPurchasesForTest() {
        testPurchases.clear();
    }

    private static synchronized List<Purchase> copyOfTestPurchases() {
        return new ArrayList<>(testPurchases);
    }

    /** OK while connected, else SERVICE_DISCONNECTED. */
    private BillingResult connectionResult() {
        return new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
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
        // Every test purchase is returned, whatever product type the params name; the real client
        // lists only purchases of that type.
        List<Purchase> purchases = copyOfTestPurchases();
        if (!ready) purchases.clear();
        BillingResult result = connectionResult();
        main.post(() -> listener.onQueryPurchasesResponse(result, purchases));
    }

    /** Each queried product, as given; a subscription with one offer of one pricing phase. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        if (ready) {
            for (QueryProductDetailsParams.Product p : params.productList) {
                // Any product id gets details at a fixed US price here, while the real store
                // leaves out ids it does not know.
                details.add(new ProductDetails(p.productType, "offer-" + p.productId,
                        NumberFormat.getCurrencyInstance(Locale.US).format(4.99)));
            }
        }
        BillingResult result = connectionResult();
        main.post(() -> listener.onProductDetailsResponse(result, details));
    }

    /**
     * The flow's outcome goes to the PurchasesUpdatedListener: unpaid (USER_CANCELED, no purchase)
     * unless a test has added a purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> purchases = copyOfTestPurchases();
        BillingResult result = new BillingResult(purchases.isEmpty() ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK);
        if (purchasesUpdatedListener != null) {
            main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, purchases.isEmpty() ? null : purchases));
        }
        // Answers OK even when not connected, and ignores the activity and params; the real client
        // returns SERVICE_DISCONNECTED when not ready.
        return new BillingResult(BillingResponseCode.OK);
    }

    /** Marks the purchase with this token acknowledged; acknowledging grants nothing (the server verifies). */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (ready) {
            synchronized (BillingClient.class) {
                for (Purchase p : testPurchases) {
                    if (p.getPurchaseToken().equals(params.purchaseToken)) p.setAcknowledged();
                }
            }
        }
        BillingResult result = connectionResult();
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

        /**
         * Builds even with no PurchasesUpdatedListener, unlike the real builder, which throws
         * IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
