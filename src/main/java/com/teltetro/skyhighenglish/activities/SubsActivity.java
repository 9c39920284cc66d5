/*
 * Connects to Play Billing and, when setup succeeds, first looks for existing subscription
 * purchases; only when none is found does it load and show the offer. Each purchase, found or just
 * bought, goes through handlePurchase: acknowledgement if needed, then server verification on a
 * background thread. Every billing callback hops to the UI thread and stops if the activity is
 * going away. productDetails holds the loaded offer and gates buying.
 */
package com.teltetro.skyhighenglish.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.helpers.NetworkJobs;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the subscription offer and buys it through Play Billing. A purchase found or received is
 * acknowledged, verified with the server, and only then its token is kept in pref_pToken.
 */
public class SubsActivity extends AppCompatActivity {

    /**
     * Used both to query the offer and to tell the server which product a token belongs to.
     */
    private static final String SUBS_PRODUCT_ID = "premium";

    private ImageButton backBtn;
    private Button buyBtn;
    private TextView priceTxt, statusTxt;
    private ProgressBar busyBar;

    private BillingClient billingClient;
    /**
     * Null until queryProductDetails succeeds; buy does nothing and the button stays disabled
     * while it is null.
     */
    private ProductDetails productDetails;
    private final NetworkJobs nj = new NetworkJobs();

    /**
     * Billing results are posted to the UI thread because they touch views.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (result, purchases) -> runOnUiThread(() -> {
        if (isDestroyed() || isFinishing()) return;
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase p : purchases) handlePurchase(p);
        } else {
            showStatus(R.string.subs_not_bought_msg);
            // After a cancelled or failed purchase the button comes back only if an offer is
            // loaded.
            buyBtn.setEnabled(productDetails != null);
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subs);

        backBtn = findViewById(R.id.back_btn);
        buyBtn = findViewById(R.id.buyBtn);
        priceTxt = findViewById(R.id.priceTxt);
        statusTxt = findViewById(R.id.statusTxt);
        busyBar = findViewById(R.id.busyBar);

        backBtn.setOnClickListener(v -> finish());
        buyBtn.setOnClickListener(v -> buy());

        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                runOnUiThread(() -> {
                    if (isDestroyed() || isFinishing()) return;
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        queryPurchases();
                    } else {
                        showStatus(R.string.subs_unavailable_msg);
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Buying is disabled once the service connection drops.
                runOnUiThread(() -> buyBtn.setEnabled(false));
            }
        });
    }

    /**
     * HomeActivity opens this screen for an unacknowledged purchase, so purchases are looked up
     * first; the offer is shown only when there is none.
     */
    private void queryPurchases() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (result, purchases) -> runOnUiThread(() -> {
                    if (isDestroyed() || isFinishing()) return;
                    // A failed query is handled like having no purchases, so the offer is loaded
                    // instead.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && !purchases.isEmpty()) {
                        for (Purchase p : purchases) handlePurchase(p);
                    } else {
                        queryProductDetails();
                    }
                }));
    }

    private void queryProductDetails() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(SUBS_PRODUCT_ID)
                .setProductType(BillingClient.ProductType.SUBS)
                .build());
        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (result, detailsList) -> runOnUiThread(() -> {
                    if (isDestroyed() || isFinishing()) return;
                    // At least one offer is required, because showOffer and buy both use the first
                    // one.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && !detailsList.isEmpty()
                            && detailsList.get(0).getSubscriptionOfferDetails() != null
                            && !detailsList.get(0).getSubscriptionOfferDetails().isEmpty()) {
                        productDetails = detailsList.get(0);
                        showOffer();
                    } else {
                        showStatus(R.string.subs_unavailable_msg);
                    }
                }));
    }

    /** The last pricing phase is the recurring price (earlier ones are trials or intro prices). */
    private void showOffer() {
        List<ProductDetails.PricingPhase> phases = productDetails.getSubscriptionOfferDetails().get(0)
                .getPricingPhases().getPricingPhaseList();
        // With a free trial followed by a monthly price, the monthly price is shown; an empty list
        // leaves the price text as it is.
        if (!phases.isEmpty()) priceTxt.setText(phases.get(phases.size() - 1).getFormattedPrice());
        busyBar.setVisibility(View.GONE);
        buyBtn.setEnabled(true);
    }

    /** The outcome arrives at purchasesUpdatedListener, failures included. */
    private void buy() {
        if (productDetails == null) return;
        List<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
        params.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                .build());
        // Disabled during the purchase; purchasesUpdatedListener re-enables it on failure.
        buyBtn.setEnabled(false);
        busyBar.setVisibility(View.VISIBLE);
        billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setProductDetailsParamsList(params).build());
    }

    /** A purchase that cannot be acknowledged is not sent for verification. */
    private void handlePurchase(Purchase purchase) {
        busyBar.setVisibility(View.VISIBLE);
        buyBtn.setEnabled(false);
        // An already acknowledged purchase, such as one found by queryPurchases, goes straight to
        // verification.
        if (purchase.isAcknowledged()) {
            verifyPurchase(purchase.getPurchaseToken());
            return;
        }
        billingClient.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                result -> runOnUiThread(() -> {
                    if (isDestroyed() || isFinishing()) return;
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        verifyPurchase(purchase.getPurchaseToken());
                    } else {
                        showStatus(R.string.subs_not_verified_msg);
                    }
                }));
    }

    /**
     * The token is kept only when the server verifies it (a reply without "error"); AdLoader then
     * counts the user as premium. It is kept even if the screen has closed meanwhile.
     */
    private void verifyPurchase(String pToken) {
        new Thread(() -> {
            JSONObject response = nj.verifyPurchase(pToken, SUBS_PRODUCT_ID);
            // Verified means the server answered and the answer has no "error" key.
            boolean verified = response != null && !response.has("error");
            if (verified) {
                // Written with the application context, so the token is stored even if the
                // activity has been destroyed.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putString(getString(R.string.pref_pToken), pToken).apply();
            }
            runOnUiThread(() -> {
                if (isDestroyed() || isFinishing()) return;
                // Three outcomes: server unreachable, verified, or refused.
                if (response == null) showStatus(R.string.server_error);
                else if (verified) showStatus(R.string.subs_active_msg);
                else showStatus(R.string.subs_not_verified_msg);
            });
        }).start();
    }

    private void showStatus(int resId) {
        busyBar.setVisibility(View.GONE);
        statusTxt.setText(resId);
    }

    @Override
    protected void onDestroy() {
        // Ends the billing connection with the activity so it does not outlive the screen.
        billingClient.endConnection();
        super.onDestroy();
    }
}
