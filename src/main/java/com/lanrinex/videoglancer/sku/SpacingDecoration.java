package com.lanrinex.videoglancer.sku;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds a top gap above header rows and a bottom gap below every row.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final SkuProvider skuProvider;
    private final int topSpacing;
    private final int bottomSpacing;

    public SpacingDecoration(SkuProvider skuProvider, int topSpacing, int bottomSpacing) {
        this.skuProvider = skuProvider;
        this.topSpacing = topSpacing;
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed, or not yet rebound after a full refresh, has no position and
        // gets no gaps.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // view type 0 is a header row
        if (skuProvider.getSku(position).getViewType() == 0) {
            outRect.top = topSpacing;
        }
        // The last adapter position gets topSpacing underneath instead of bottomSpacing.
        if (position == parent.getAdapter().getItemCount() - 1) {
            outRect.bottom = topSpacing;
        } else {
            outRect.bottom = bottomSpacing;
        }
    }
}
