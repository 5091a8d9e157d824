/*
 * Shows a header row followed by the pro products in a RecyclerView inside a dialog. onCreateView
 * wires the adapter, the spacing and a SkuPresenter built on the billing listener, then querySkus
 * asks the listener's BillingManager for the one-time product and, only from inside that answer's
 * callback, for the two subscriptions. Both answers go into one list that already holds the
 * header, and the adapter receives that list once, after the second answer. setBillingListener
 * must therefore be called before the view is created, and refresh only redraws rows that are
 * already loaded.
 */
package com.lanrinex.videoglancer.billing;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lanrinex.videoglancer.R;
import com.lanrinex.videoglancer.sku.SkuAdapter;
import com.lanrinex.videoglancer.sku.SkuPresenter;
import com.lanrinex.videoglancer.sku.SpacingDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists a header and the pro products with their prices; the rows start purchases through the
 * billing listener.
 */
public class ProDialogFragment extends DialogFragment {
    /**
     * Created with the fragment so the presenter, the spacing decoration and refresh all act on
     * this one adapter instance.
     */
    private final SkuAdapter adapter = new SkuAdapter();
    private BillingListener billingListener;

    public void setBillingListener(BillingListener billingListener) {
        this.billingListener = billingListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pro, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv_sku);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SpacingDecoration(adapter,
                getResources().getDimensionPixelSize(R.dimen.sku_spacing_top),
                getResources().getDimensionPixelSize(R.dimen.sku_spacing_bottom)));
        recyclerView.setAdapter(adapter);
        // Products are listed only when a billing listener has been set
        if (billingListener != null) {
            adapter.setPresenter(new SkuPresenter(adapter, billingListener));
            querySkus();
        }
        return view;
    }

    // Rebinds the rows after the owned products changed
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    private void querySkus() {
        final BillingManager billingManager = billingListener.getBillingManager();
        // Shared by both callbacks, so the rows keep the order header, in-app product,
        // subscriptions.
        final List<Sku> skus = new ArrayList<>();
        // Header row: view type 0 with only a title; every product added later gets view type 1.
        skus.add(new Sku(null, getString(R.string.pro_dialog_header), null, null, null, 0));
        billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, Arrays.asList("pro"),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        addSkus(skus, responseCode, skuDetailsList);
                        // Chained inside the first callback so the subscriptions come after the
                        // in-app product; this second query runs even when the first one failed.
                        billingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS,
                                Arrays.asList("yearly_pro", "quarterly_pro"),
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                        addSkus(skus, responseCode, skuDetailsList);
                                        // The only place the adapter is filled; if both queries
                                        // fail it still gets the list holding just the header.
                                        adapter.setSkus(skus);
                                    }
                                });
                    }
                });
    }

    private static void addSkus(List<Sku> skus, int responseCode, List<SkuDetails> skuDetailsList) {
        // A non-OK code or a null list adds nothing and leaves the list as it was; for example, OK
        // with "pro" and then OK with both subscriptions gives four rows.
        if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
            for (SkuDetails details : skuDetailsList) {
                skus.add(new Sku(details.getSku(), details.getTitle(), details.getDescription(),
                        details.getPrice(), details.getType(), 1));
            }
        }
    }
}
