package com.lanrinex.videoglancer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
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
 * J15 YouTube play (how-to: SettingsTest), J16 ads (analytics: WebVideoTest, PlayerActivityTest),
 * and the link and file-name rules they and the other jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MiscTest {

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
        assertEquals("https://www.youtube.com/embed/dQw4w9WgXcQ", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    private static InterstitialAd interstitialOf(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebVideoFragment) {
                return ReflectionHelpers.getField(fragment, "mInterstitialAd");
            }
        }
        throw new AssertionError("no web page");
    }

    @Test
    public void adsShowWhileUnpaidAndHideForPro() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_bottom)).setSelectedItemId(R.id.nav_mark_list);
        idle();
        View adLayout = activity.findViewById(R.id.layout_ad_mark_group);
        AdView adView = activity.findViewById(R.id.ad_view_mark_group);

        // Billing reports again after a purchase flow; the stand-in holds no purchase.
        activity.getBillingManager().onPurchasesUpdated(BillingClient.BillingResponse.OK, null);
        idle();
        assertFalse(activity.isAdFree());
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        assertEquals(1, adView.getChildCount());
        assertTrue(interstitialOf(activity).isLoaded());

        BillingClient.setTestPurchases(BillingClient.SkuType.INAPP, List.of(new Purchase("pro")));
        activity.getBillingManager().onPurchasesUpdated(BillingClient.BillingResponse.OK, null);
        idle();
        assertTrue(activity.isAdFree());
        assertEquals(View.GONE, adLayout.getVisibility());
    }

    @Test
    public void linksAndFileNamesAreJudged() {
        assertEquals("mp4", Utils.checkIfStreamableByExt("https://h.example/v/Clip.MP4?token=a.b"));
        assertEquals("m3u8", Utils.checkIfStreamableByExt("http://h.example/live/index.m3u8"));
        assertEquals("not_video", Utils.checkIfStreamableByExt("https://h.example/watch?v=a.mp4"));
        assertEquals("not_video", Utils.checkIfStreamableByExt("https://video.mp4/"));
        assertEquals("not_video", Utils.checkIfStreamableByExt("https://h.example/page.html"));
        assertEquals("not_video", Utils.checkIfStreamableByExt(null));

        String id = "dQw4w9WgXcQ";
        assertEquals(id, Utils.extractYoutubeId("https://www.youtube.com/watch?v=" + id + "&t=42"));
        assertEquals(id, Utils.extractYoutubeId("https://m.youtube.com/watch?feature=share&v=" + id));
        assertEquals(id, Utils.extractYoutubeId("https://youtu.be/" + id));
        assertEquals(id, Utils.extractYoutubeId("https://www.youtube.com/embed/" + id + "?autoplay=1"));
        assertNull(Utils.extractYoutubeId("https://www.youtube.com/"));
        assertNull(Utils.extractYoutubeId("https://www.youtube.com/watch?v=short"));

        for (char c : "\\/:*?\"<>|".toCharArray()) {
            assertTrue(String.valueOf(c), Utils.hasInvalidFileNameChar("a" + c + "b"));
        }
        assertFalse(Utils.hasInvalidFileNameChar("My clip (1) - final.mp4"));
    }
}
