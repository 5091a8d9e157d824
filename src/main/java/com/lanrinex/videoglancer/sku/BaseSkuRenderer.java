/*
 * Shared base for the per-product renderers. It fills a row's description and price, enables its
 * buy button, and starts a purchase through the host's billing manager using the product's id and
 * type. Subclasses call both methods from their overrides and add button text or redirect the
 * purchase.
 */
package com.lanrinex.videoglancer.sku;

import android.widget.Toast;

import com.lanrinex.videoglancer.R;
import com.lanrinex.videoglancer.billing.BillingListener;
import com.lanrinex.videoglancer.billing.Sku;

public abstract class BaseSkuRenderer {
    protected final BillingListener host;

    public BaseSkuRenderer(BillingListener host) {
        this.host = host;
    }

    public void bindViewHolder(Sku sku, SkuViewHolder viewHolder) {
        viewHolder.descriptionView.setText(sku.getDescription());
        viewHolder.priceView.setText(sku.getPrice());
        viewHolder.buyButton.setEnabled(true);
    }

    public void purchase(Sku sku) {
        host.getBillingManager().startPurchase(sku.getId(), sku.getSkuType());
    }

    /**
     * Shown by subclasses in place of starting another purchase.
     */
    protected void showAlreadyPurchased() {
        Toast.makeText(host.getBillingManager().getContext(), R.string.alert_already_purchased, Toast.LENGTH_SHORT)
                .show();
    }
}
