package com.lanrinex.videoglancer.sku;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrinex.videoglancer.R;

/**
 * Holds one SKU row. Header layouts may lack some of these views, so fields can be null.
 */
class SkuViewHolder extends RecyclerView.ViewHolder {
    public interface OnSkuClickListener {
        void onSkuClick(int position);
    }

    TextView nameView;
    TextView descriptionView;
    TextView priceView;
    Button buyButton;

    public SkuViewHolder(View view, final OnSkuClickListener listener) {
        super(view);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        descriptionView = (TextView) view.findViewById(R.id.tv_desc);
        priceView = (TextView) view.findViewById(R.id.tv_price);
        buyButton = (Button) view.findViewById(R.id.btn_buy);
        // Header rows have no buy button, so no click listener is attached to them.
        if (buyButton != null) {
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time, so rows that moved since binding still
                    // resolve to the right SKU. A tap before the updated list is laid out has no
                    // position and is ignored.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onSkuClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
