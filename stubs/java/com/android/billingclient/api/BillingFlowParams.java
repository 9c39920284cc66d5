// Stand-in for com.android.billingclient.api.BillingFlowParams (Google Play Billing): the product
// and offer are accepted; the stand-in's purchase flow answers unpaid unless a test added a purchase
// (see BillingClient.launchBillingFlow).
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    private BillingFlowParams() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            return this;
        }

        /**
         * Builds with no product list, unlike the real builder, which throws
         * IllegalArgumentException.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }

    public static final class ProductDetailsParams {
        private ProductDetailsParams() {}

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            public Builder setProductDetails(ProductDetails productDetails) {
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                return this;
            }

            /**
             * Builds with no ProductDetails, where the real builder throws.
             */
            public ProductDetailsParams build() {
                return new ProductDetailsParams();
            }
        }
    }
}
