// Stand-in for the Play Billing library's BillingClient (com.android.billingclient:billing), which is
// not served here. There is no store behind it: it lists the products asked for with a price worked
// out from each id, and it answers unpaid: no purchases, and every purchase flow ends USER_CANCELED.
// Only a test's own call to setTestPurchases gives it purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BillingClient {

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
    }

    /**
     * Static and shared by every client, so purchases set in one test stay for later tests in the
     * same process until replaced; the library has no such store and asks the Play Store for owned
     * purchases.
     */
    private static final Map<String, List<Purchase>> testPurchases = new HashMap<>();

    /**
     * Test-only: the purchases queryPurchases(skuType) reports from now on. Nothing else adds any;
     * the list stays until a test sets another (an empty one to go back to unpaid).
     */
    public static void setTestPurchases(String skuType, List<Purchase> purchases) {
        testPurchases.put(skuType, new ArrayList<>(purchases));
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, whereas the library uses it to bind to the Play Store billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A null listener is accepted here; the library's build throws IllegalArgumentException
         * without one.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Reports the setup result later on the main thread, as the real client does.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    /**
     * Drops the connection and any answer not yet delivered.
     */
    public void endConnection() {
        ready = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final int responseCode = ready ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED;
        final List<SkuDetails> details = new ArrayList<>();
        if (ready) {
            for (String sku : params.getSkusList()) {
                String title = titleOf(sku);
                String description = (SkuType.SUBS.equals(params.getSkuType()) ? "Subscription: " : "One-time purchase: ")
                        + title;
                details.add(new SkuDetails(sku, params.getSkuType(), priceOf(sku), title, description));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(responseCode, details);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        List<Purchase> purchases = testPurchases.get(skuType);
        return new Purchase.PurchasesResult(BillingResponse.OK,
                purchases == null ? new ArrayList<Purchase>() : new ArrayList<>(purchases));
    }

    /**
     * No payment can be made here: the flow always ends as if the user backed out.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        });
        return BillingResponse.OK;
    }

    // "yearly_pro" -> "Yearly Pro"
    private static String titleOf(String sku) {
        StringBuilder title = new StringBuilder();
        for (String word : sku.split("[_.]+")) {
            if (word.isEmpty()) {
                continue;
            }
            if (title.length() > 0) {
                title.append(' ');
            }
            title.append(word.substring(0, 1).toUpperCase(Locale.US)).append(word.substring(1));
        }
        return title.toString();
    }

    // A price between $0.99 and $19.99 taken from the id's hash.
    private static String priceOf(String sku) {
        return "$" + Math.floorMod(sku.hashCode(), 20) + ".99";
    }
}
