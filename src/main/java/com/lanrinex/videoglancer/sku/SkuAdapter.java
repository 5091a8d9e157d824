/*
 * RecyclerView adapter over a replaceable list of products. It hands row creation and binding to a
 * SkuPresenter and answers position lookups for SkuProvider users. setPresenter must run before
 * any row is created, because createHolder and bindHolder call presenter directly.
 */
package com.lanrinex.videoglancer.sku;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.lanrinex.videoglancer.billing.Sku;

import java.util.List;

public class SkuAdapter extends RecyclerView.Adapter implements SkuProvider {
    private List<Sku> skus;
    private SkuPresenter presenter;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SkuViewHolder) holder, position);
    }

    public void setPresenter(SkuPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Keeps the given list reference without copying it and redraws every row. Passing null
     * empties the list.
     */
    public void setSkus(List<Sku> skus) {
        this.skus = skus;
        notifyDataSetChanged();
    }

    /**
     * The view type comes from the product itself, so the header and item layouts follow the list
     * contents.
     */
    @Override
    public int getItemViewType(int position) {
        // view type 0 is a header row
        return skus == null ? 0 : skus.get(position).getViewType();
    }

    public SkuViewHolder createHolder(ViewGroup parent, int viewType) {
        return presenter.createViewHolder(parent, viewType);
    }

    public void bindHolder(SkuViewHolder holder, int position) {
        presenter.bindViewHolder(getSku(position), holder);
    }

    @Override
    public int getItemCount() {
        return skus == null ? 0 : skus.size();
    }

    /**
     * Returns null when no list is set. A position outside the list throws from List.get.
     */
    @Override
    public Sku getSku(int position) {
        return skus == null ? null : skus.get(position);
    }
}
