/*
 * Creates and binds product rows and handles buy taps. Rows are inflated from a header layout or
 * an item layout according to view type. Binding sets the title and, for non-header rows, hands
 * the rest to the renderer keyed by product id. A tap looks the product up again through the
 * provider and passes it to that same renderer.
 */
package com.lanrinex.videoglancer.sku;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrinex.videoglancer.R;
import com.lanrinex.videoglancer.billing.BillingListener;
import com.lanrinex.videoglancer.billing.Sku;

import java.util.HashMap;
import java.util.Map;

public class SkuPresenter implements SkuViewHolder.OnSkuClickListener {
    private final SkuProvider skuProvider;
    private final Map<String, BaseSkuRenderer> renderers;

    public SkuPresenter(SkuProvider skuProvider, BillingListener host) {
        this.skuProvider = skuProvider;
        this.renderers = new HashMap<>();
        // Renderers are found by exact product id. A product whose id has none of these three keys
        // gets null from get.
        this.renderers.put("quarterly_pro", new YearlySkuRenderer(host));
        this.renderers.put("yearly_pro", new QuarterlySkuRenderer(host));
        this.renderers.put("pro", new ProSkuRenderer(host));
    }

    /**
     * Only view type 0 gets the header layout; every other type shares the item layout.
     */
    public final SkuViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // view type 0 is a header row
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_sku_header, parent, false);
            return new SkuViewHolder(view, this);
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_sku, parent, false);
        return new SkuViewHolder(view, this);
    }

    public void bindViewHolder(Sku sku, SkuViewHolder holder) {
        if (sku == null) {
            return;
        }
        holder.nameView.setText(sku.getTitle());
        // Header rows get only their title and never touch a renderer.
        if (sku.getViewType() != 0) {
            renderers.get(sku.getId()).bindViewHolder(sku, holder);
        }
    }

    /**
     * The position comes from the tapped holder. Re-reading the product here means the tap matches
     * the list as it is now.
     */
    @Override
    public void onSkuClick(int position) {
        Sku sku = skuProvider.getSku(position);
        if (sku != null) {
            renderers.get(sku.getId()).purchase(sku);
        }
    }
}
