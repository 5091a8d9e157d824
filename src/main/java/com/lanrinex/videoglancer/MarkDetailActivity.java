/*
 * Lists the marks of one mark group in a RecyclerView. It reads the group id from the launching
 * intent and refreshes the adapter whenever the query behind MarkViewModel emits. It also drives a
 * banner ad, forwarding resume, pause and destroy to the AdView, while updateAdVisibility decides
 * whether ads show. Views are looked up through a small id cache.
 */
package com.lanrinex.videoglancer;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.lanrinex.videoglancer.adapter.MarkDetailAdapter;
import com.lanrinex.videoglancer.billing.BaseActivity;
import com.lanrinex.videoglancer.persistence.Mark;

import java.util.HashMap;
import java.util.List;

public final class MarkDetailActivity extends BaseActivity {

    public static final Companion Companion = new Companion();
    /**
     * Maps view ids to the views found by findCachedView; it is created lazily on the first
     * lookup.
     */
    private HashMap viewCache;

    private MarkViewModel markViewModel;
    /**
     * Stays -1 when the intent carries no extra_mark_group_id, in which case the query runs for
     * group -1.
     */
    private long markGroupId = -1;
    private final MarkDetailAdapter markAdapter = new MarkDetailAdapter();

    /**
     * Static accessor for the adapter field, for code that holds an activity reference.
     */
    public static final MarkDetailAdapter getMarkAdapter(MarkDetailActivity markDetailActivity) {
        return markDetailActivity.markAdapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_detail);
        this.markGroupId = getIntent().getLongExtra(
                "extra_mark_group_id", -1L);
        ((RecyclerView) findCachedView(R.id.rv_mark_detail)).setLayoutManager(new LinearLayoutManager(this));
        ((RecyclerView) findCachedView(R.id.rv_mark_detail)).setAdapter(this.markAdapter);
        this.markViewModel = ViewModelProviders.of(this).get(MarkViewModel.class);
        markViewModel.getMarksForGroup(this.markGroupId).observe(this,
                new Observer<List<Mark>>() {
                    @Override
                    public void onChanged(List<Mark> marks) {
                        // Null emissions are ignored, so the adapter keeps its previous list.
                        if (marks != null) {
                            markAdapter.setMarks(marks);
                        }
                    }
                });
    }

    @Override
    protected void updateAdVisibility(boolean hideAds, boolean isProVersion) {
        // Ads are hidden when either flag is set. The banner and its enclosing layout are handed
        // to VideoUtils together.
        VideoUtils.loadBannerAd(hideAds || isProVersion,
                (AdView) findCachedView(R.id.ad_view_mark_detail),
                (LinearLayout) findCachedView(R.id.layout_ad_mark_detail));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((AdView) findCachedView(R.id.ad_view_mark_detail)).resume();
    }

    @Override
    protected void onPause() {
        ((AdView) findCachedView(R.id.ad_view_mark_detail)).pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ((AdView) findCachedView(R.id.ad_view_mark_detail)).destroy();
        super.onDestroy();
    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        // A stored null reads the same as an absent entry, so an id with no matching view is
        // looked up again on every call.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Empty holder exposed as the static Companion field; its private constructor allows only that
     * one instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
