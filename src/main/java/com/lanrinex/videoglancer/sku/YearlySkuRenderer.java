/*
 * Counterpart of the quarterly renderer with the flags swapped. Button text comes from the two
 * subscription flags, and a tap either replaces an active yearly subscription or starts a
 * purchase.
 */
package com.lanrinex.videoglancer.sku;

import com.lanrinex.videoglancer.R;
import com.lanrinex.videoglancer.billing.BillingListener;
import com.lanrinex.videoglancer.billing.Sku;

import java.util.ArrayList;

public class YearlySkuRenderer extends BaseSkuRenderer {
    public YearlySkuRenderer(BillingListener host) {
        super(host);
    }

    @Override
    public void bindViewHolder(Sku sku, SkuViewHolder holder) {
        super.bindViewHolder(sku, holder);
        // The quarterly flag is checked first, so with both flags set the button reads owned.
        if (host.isQuarterlySubscribed()) {
            holder.buyButton.setText(R.string.button_own);
        } else {
            int res = host.isYearlySubscribed() ? R.string.button_change : R.string.button_buy;
            holder.buyButton.setText(res);
        }
    }

    @Override
    public void purchase(Sku sku) {
        // Neither branch checks for null here, so sku must be non-null on both paths.
        if (host.isYearlySubscribed()) {
            ArrayList<String> oldSkus = new ArrayList<>();
            oldSkus.add("yearly_pro");
            host.getBillingManager().startSubscriptionChange(sku.getId(), oldSkus, sku.getSkuType());
        } else {
            super.purchase(sku);
        }
    }
}
