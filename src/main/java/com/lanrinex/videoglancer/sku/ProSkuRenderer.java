/*
 * Renderer for the one-time product. The button reads as owned once the host reports it purchased,
 * and a tap then shows a toast instead of buying again.
 */
package com.lanrinex.videoglancer.sku;

import com.lanrinex.videoglancer.R;
import com.lanrinex.videoglancer.billing.BillingListener;
import com.lanrinex.videoglancer.billing.Sku;

public class ProSkuRenderer extends BaseSkuRenderer {
    public ProSkuRenderer(BillingListener host) {
        super(host);
    }

    @Override
    public void bindViewHolder(Sku sku, SkuViewHolder holder) {
        super.bindViewHolder(sku, holder);
        int res = host.isProPurchased() ? R.string.button_own : R.string.button_buy;
        holder.buyButton.setText(res);
    }

    @Override
    public void purchase(Sku sku) {
        // A null sku skips the toast and goes to the base purchase.
        if (sku != null && host.isProPurchased()) {
            showAlreadyPurchased();
        } else {
            super.purchase(sku);
        }
    }
}
