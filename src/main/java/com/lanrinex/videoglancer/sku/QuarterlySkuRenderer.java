/*
 * Chooses a subscription row's button text from the host's two subscription flags. On tap, it
 * either replaces an existing quarterly subscription or starts a fresh purchase.
 */
package com.lanrinex.videoglancer.sku;

import com.lanrinex.videoglancer.R;
import com.lanrinex.videoglancer.billing.BillingListener;
import com.lanrinex.videoglancer.billing.Sku;

import java.util.ArrayList;

public class QuarterlySkuRenderer extends BaseSkuRenderer {
    public QuarterlySkuRenderer(BillingListener host) {
        super(host);
    }

    @Override
    public void bindViewHolder(Sku sku, SkuViewHolder holder) {
        super.bindViewHolder(sku, holder);
        // The yearly flag is checked first, so with both flags set the button reads owned, not
        // change.
        if (host.isYearlySubscribed()) {
            holder.buyButton.setText(R.string.button_own);
        } else {
            int res = host.isQuarterlySubscribed() ? R.string.button_change : R.string.button_buy;
            holder.buyButton.setText(res);
        }
    }

    @Override
    public void purchase(Sku sku) {
        if (sku != null) {
            // An active quarterly subscription is replaced rather than bought alongside. The list
            // names the old product id handed to the billing manager. A null sku does nothing at
            // all.
            if (host.isQuarterlySubscribed()) {
                ArrayList<String> skuToReplace = new ArrayList<>();
                skuToReplace.add("quarterly_pro");
                host.getBillingManager().startSubscriptionChange(sku.getId(), skuToReplace, sku.getSkuType());
            } else {
                super.purchase(sku);
            }
        }
    }
}
