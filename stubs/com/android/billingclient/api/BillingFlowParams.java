// Stand-in for the Play Billing library's BillingFlowParams: the product (and, for a subscription
// change, the ones it replaces) a purchase flow is for.
package com.android.billingclient.api;

import java.util.ArrayList;

/**
 * The values are only stored; the stub's launchBillingFlow never reads them, while the library
 * opens the purchase screen for them.
 */
public class BillingFlowParams {
    private final String sku;
    private final String skuType;
    private final ArrayList<String> oldSkus;

    private BillingFlowParams(String sku, String skuType, ArrayList<String> oldSkus) {
        this.sku = sku;
        this.skuType = skuType;
        this.oldSkus = oldSkus;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String sku;
        private String skuType;
        private ArrayList<String> oldSkus;

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            this.skuType = type;
            return this;
        }

        public Builder setOldSkus(ArrayList<String> oldSkus) {
            this.oldSkus = oldSkus;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku, skuType, oldSkus);
        }
    }
}
