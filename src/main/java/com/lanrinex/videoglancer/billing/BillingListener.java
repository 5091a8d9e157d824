/*
 * Implemented by BaseActivity, whose flags answer these checks from the latest billing report.
 */
package com.lanrinex.videoglancer.billing;

/**
 * What the SKU rows ask the host: the billing manager and which products are owned.
 */
public interface BillingListener {
    BillingManager getBillingManager();

    boolean isProPurchased();

    boolean isYearlySubscribed();

    boolean isQuarterlySubscribed();
}
