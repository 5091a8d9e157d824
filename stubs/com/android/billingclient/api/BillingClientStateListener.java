// Stand-in for the Play Billing library's BillingClientStateListener: told when startConnection is done.
package com.android.billingclient.api;

/**
 * Lacks the library's onBillingServiceDisconnected callback.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);
}
