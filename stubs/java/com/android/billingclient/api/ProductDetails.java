// Stand-in for com.android.billingclient.api.ProductDetails (Google Play Billing): a store product
// and its subscription offers, made by the stand-in BillingClient for each product queried.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Unlike the Play Billing class, a subscription here has exactly one offer with one pricing phase
 * holding only a formatted price, and there is no product id, title, description or one-time
 * purchase offer.
 */
public final class ProductDetails {
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    /** A subscription has one offer of one pricing phase; other products have no subscription offers. */
    ProductDetails(String productType, String offerToken, String formattedPrice) {
        this.subscriptionOfferDetails = !BillingClient.ProductType.SUBS.equals(productType) ? null
                : Collections.singletonList(new SubscriptionOfferDetails(offerToken,
                        new PricingPhases(Collections.singletonList(new PricingPhase(formattedPrice)))));
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        private SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        private PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final String formattedPrice;

        private PricingPhase(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
