/*
 * Wraps one BillingClient per activity. The constructor builds the client with this object as
 * purchase listener and starts connecting. A successful setup sets state 1 and reports the owned
 * products, and a failed one sets -1. Purchase results arrive in onPurchasesUpdated, which queries
 * both product types again instead of passing on the flow's own list.
 */
package com.lanrinex.videoglancer.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the billing client: connects on creation, then reports every owned product to its
 * listener, on connecting and after each completed purchase flow.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface BillingUpdatesListener {
        /**
         * purchases holds everything owned; justPurchased is true when a purchase flow led here.
         */
        void onPurchasesUpdated(List<Purchase> purchases, boolean justPurchased);
    }

    private final Activity activity;
    private final BillingUpdatesListener listener;
    private final BillingClient billingClient;
    // -1 not connected, 0 connecting, 1 connected
    private int connectionState = 0;

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        // setListener(this) routes every purchase flow result to onPurchasesUpdated below.
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    connectionState = 1;
                    // The first report goes out with justPurchased false, so screens see restored
                    // purchases without treating them as new.
                    queryPurchases(false);
                } else {
                    // A failed setup sends no report, so the listener keeps its default flags.
                    connectionState = -1;
                }
            }
        });
    }

    public Context getContext() {
        return activity;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void querySkuDetailsAsync(String skuType, List<String> skuList, SkuDetailsResponseListener responseListener) {
        // skuType picks the in-app or the subscription catalog. Results arrive later on
        // responseListener.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build();
        billingClient.querySkuDetailsAsync(params, responseListener);
    }

    public void startPurchase(String skuId, String skuType) {
        startSubscriptionChange(skuId, null, skuType);
    }

    /**
     * oldSkus are the subscriptions the new one replaces; null for a plain purchase.
     */
    public void startSubscriptionChange(String skuId, ArrayList<String> oldSkus, String skuType) {
        // With null old SKUs this is a plain purchase, and with old SKUs the flow replaces those
        // subscriptions.
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSku(skuId)
                .setType(skuType)
                .setOldSkus(oldSkus)
                .build();
        // The outcome comes later through onPurchasesUpdated, not from this call.
        billingClient.launchBillingFlow(activity, params);
    }

    public void destroy() {
        billingClient.endConnection();
        connectionState = -1;
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // A finished flow is followed by a fresh query, so the listener always gets the full set.
        if (responseCode == BillingClient.BillingResponse.OK) {
            // Only an OK result triggers a report, so a canceled or failed flow leaves the
            // listener's flags as they were.
            queryPurchases(true);
        }
    }

    private void queryPurchases(boolean justPurchased) {
        List<Purchase> purchases = new ArrayList<>();
        // Both product types are read in turn and merged into one list. A type whose query is not
        // OK adds nothing.
        Purchase.PurchasesResult inApp = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (inApp.getResponseCode() == BillingClient.BillingResponse.OK) {
            purchases.addAll(inApp.getPurchasesList());
        }
        Purchase.PurchasesResult subs = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (subs.getResponseCode() == BillingClient.BillingResponse.OK) {
            purchases.addAll(subs.getPurchasesList());
        }
        // Called even when both queries failed. The list is then empty, and the listener clears
        // all its flags.
        listener.onPurchasesUpdated(purchases, justPurchased);
    }
}
