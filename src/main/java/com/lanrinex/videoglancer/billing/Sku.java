/*
 * Immutable value for one row of the pro dialog: every field is set once in the constructor and
 * only read back through getters. ProDialogFragment fills id, title, description, price and
 * skuType from the billing details, and leaves everything but the title null for the header.
 */
package com.lanrinex.videoglancer.billing;

/**
 * One row of the pro dialog: a product, or a header (view type 0) that only has a title.
 */
public class Sku {
    private final String id;
    private final String title;
    private final String description;
    private final String price;
    private final String skuType;
    private final int viewType;

    public Sku(String id, String title, String description, String price, String skuType, int viewType) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.price = price;
        this.skuType = skuType;
        this.viewType = viewType;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getSkuType() {
        return skuType;
    }

    public int getViewType() {
        return viewType;
    }
}
