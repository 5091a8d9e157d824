/*
 * Tests the YouTube embed screen and the ads, which show for a user without the "pro" purchase and
 * stay hidden once billing reports it, both on the live activity and on activities made later.
 */
package com.lanrinex.videoglancer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lanrinex.videoglancer.youtubePlay.YoutubePlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * YouTube play, and the ads (analytics: WebVideoTest, PlayerActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MiscTest {

    /**
     * setTestPurchases sets static state, so the purchase list is emptied after each test to keep
     * the pro state from reaching other tests.
     */
    @After
    public void resetBilling() {
        BillingClient.setTestPurchases(BillingClient.SkuType.INAPP, new ArrayList<Purchase>());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void youtubePlayLoadsEmbedPage() {
        YoutubePlayActivity activity = Robolectric.buildActivity(YoutubePlayActivity.class,
                new Intent().putExtra("youtube_video_id", "dQw4w9WgXcQ")).setup().get();
        WebView webView = activity.findViewById(R.id.web_view_youtube);
        // The page loaded is the embed url built from the id extra, with JavaScript turned on.
        assertEquals("https://www.youtube.com/embed/dQw4w9WgXcQ", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    private static InterstitialAd interstitialOf(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebVideoFragment) {
                // The interstitial is read by reflection from WebVideoFragment's private field.
                // The error below means no Web page fragment exists.
                return ReflectionHelpers.getField(fragment, "mInterstitialAd");
            }
        }
        throw new AssertionError("no web page");
    }

    @Test
    public void adsShowWhileUnpaidAndHideForPro() throws Exception {
        // Billing has answered before the Web and Marks pages are made: they take its state then.
        MainActivity activity = MarksTest.openMarksPage();
        View adLayout = activity.findViewById(R.id.layout_ad_mark_group);
        AdView adView = activity.findViewById(R.id.ad_view_mark_group);
        assertFalse(activity.isAdFree());
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        assertEquals(1, adView.getChildCount());
        // An unpaid user gets a banner child in the AdView and a loaded interstitial.
        assertTrue(interstitialOf(activity).isLoaded());

        // Billing reports again after a purchase flow.
        BillingClient.setTestPurchases(BillingClient.SkuType.INAPP, List.of(new Purchase("pro")));
        // Calls the purchase listener directly, as a finished purchase flow would, so billing
        // reads the new purchase list.
        activity.getBillingManager().onPurchasesUpdated(BillingClient.BillingResponse.OK, null);
        idle();
        assertTrue(activity.isAdFree());
        assertEquals(View.GONE, adLayout.getVisibility());

        // An activity made after the purchase starts ad-free, so the interstitial field is never
        // set and stays null.
        MainActivity owner = MarksTest.openMarksPage();
        assertEquals(View.GONE, owner.findViewById(R.id.layout_ad_mark_group).getVisibility());
        assertNull(interstitialOf(owner));
    }
}
