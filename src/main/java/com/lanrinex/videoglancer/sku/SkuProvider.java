/*
 * Lets the presenter and decoration look up a product by position.
 */
package com.lanrinex.videoglancer.sku;

import com.lanrinex.videoglancer.billing.Sku;

public interface SkuProvider {
    Sku getSku(int position);
}
