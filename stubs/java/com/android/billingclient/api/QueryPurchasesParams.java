// Stand-in for com.android.billingclient.api.QueryPurchasesParams (Google Play Billing): the
// product type is accepted; the stand-in has no purchases but those a test added (see BillingClient).
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    private QueryPurchasesParams() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        /**
         * Builds with no product type, where the real builder throws.
         */
        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
