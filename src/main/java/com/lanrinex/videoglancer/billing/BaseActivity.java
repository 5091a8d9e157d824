/*
 * Each subclass screen gets its own BillingManager in onCreate, destroyed in onDestroy. The
 * manager calls onPurchasesUpdated with the full owned list; the three flags are rebuilt from it,
 * then the subclass hooks run in a fixed order and an open pro dialog is refreshed. The flags
 * start false, so every screen treats the user as not pro until the first report arrives.
 */
package com.lanrinex.videoglancer.billing;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Base of the app's screens: owns the billing manager and the pro dialog, keeps what billing
 * reports as owned, and tells subclasses on every billing update. Nothing but billing makes the app
 * pro.
 */
public class BaseActivity extends AppCompatActivity implements BillingListener,
        BillingManager.BillingUpdatesListener {
    protected BillingManager mBillingManager;
    protected ProDialogFragment proDialog;

    private boolean proPurchased;
    private boolean yearlySubscribed;
    private boolean quarterlySubscribed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity is both the Activity and the update listener, and the connection starts
        // inside the constructor.
        mBillingManager = new BillingManager(this, this);
    }

    @Override
    protected void onDestroy() {
        // Ends the billing connection, after which the manager reports state -1.
        mBillingManager.destroy();
        super.onDestroy();
    }

    @Override
    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    @Override
    public boolean isProPurchased() {
        return proPurchased;
    }

    @Override
    public boolean isYearlySubscribed() {
        return yearlySubscribed;
    }

    @Override
    public boolean isQuarterlySubscribed() {
        return quarterlySubscribed;
    }

    // The one-time purchase or either subscription
    public boolean isPro() {
        return proPurchased || yearlySubscribed || quarterlySubscribed;
    }

    public boolean isAdFree() {
        return isPro();
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases, boolean justPurchased) {
        // The flags are cleared first, so a product missing from the new list stops counting, e.g.
        // an ended subscription drops out on the next report.
        proPurchased = false;
        yearlySubscribed = false;
        quarterlySubscribed = false;
        for (Purchase purchase : purchases) {
            // SKU ids must match exactly, and any other SKU is ignored.
            if ("pro".equals(purchase.getSku())) {
                proPurchased = true;
            } else if ("yearly_pro".equals(purchase.getSku())) {
                yearlySubscribed = true;
            } else if ("quarterly_pro".equals(purchase.getSku())) {
                quarterlySubscribed = true;
            }
        }

        boolean pro = isPro();
        // The second argument is true only when a purchase flow led here and the result is pro.
        // Purchases restored at startup give (true, false).
        onBillingStateChanged(pro, justPurchased && pro);
        // The first argument is the one-time purchase, and the second is either subscription.
        refreshFragments(proPurchased, yearlySubscribed || quarterlySubscribed);
        // Both arguments currently carry the same value, since isAdFree returns isPro.
        updateAdVisibility(isAdFree(), pro);
        // An open dialog relabels its buy buttons
        if (proDialog != null) {
            proDialog.refresh();
        }
    }

    /**
     * The three hooks are empty, so subclasses override only the ones they need and need not call
     * super.
     */
    protected void onBillingStateChanged(boolean pro, boolean justAcquiredThePrize) {
    }

    protected void refreshFragments(boolean vipEnabled, boolean vipVideoListCourseEnabled) {
    }

    protected void updateAdVisibility(boolean hideAds, boolean isProVersion) {
    }
}
