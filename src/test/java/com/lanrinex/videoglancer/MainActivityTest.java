/*
 * Launches MainActivity under Robolectric and checks what the user first sees. The launcher test
 * covers app and ad SDK setup, the toolbar menu opening SettingsActivity, and bottom-bar clicks
 * moving the three-page pager. The share test checks that ACTION_SEND text lands on the web page,
 * with its URL loaded in the WebView. Each test idles the main looper after setup so that posted
 * work has run before it asserts.
 */
package com.lanrinex.videoglancer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.applovin.sdk.AppLovinSdk;
import com.lanrinex.videoglancer.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher screen, its toolbar menu, the bottom bar over the pager, and a shared URL.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsToolbarBottomBarAndPagerWithAppInitialised() {
        App app = (App) RuntimeEnvironment.getApplication();
        // The intent the launcher would send, so the activity starts as it would from the home
        // screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // App and the ad SDK were set up before any screen reads them
        assertNotNull(AppPrefs.getSharedPrefs());
        assertNotNull(app.getTracker());
        assertNotNull(app.getAnalytics());
        assertTrue(AppLovinSdk.isInitialized(activity));

        Toolbar toolbar = activity.findViewById(R.id.toolbar_main);
        assertEquals("Video Glancer", toolbar.getTitle().toString());
        MenuItem settings = toolbar.getMenu().findItem(R.id.action_settings);
        assertEquals("Settings", settings.getTitle().toString());
        // Runs the item as if it were tapped; the shadow records the start of SettingsActivity
        // rather than performing it.
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        BottomNavigationView nav = activity.findViewById(R.id.nav_bottom);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Three pages match the three bottom items, and the pager opens on the first.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Videos", nav.getMenu().getItem(0).getTitle().toString());
        assertEquals("Web", nav.getMenu().getItem(1).getTitle().toString());
        assertEquals("Marks", nav.getMenu().getItem(2).getTitle().toString());
        assertEquals(0, pager.getCurrentItem());

        // Clicked in this order so each step changes the page, ending back on Videos at page 0;
        // each click must move the pager and select its item.
        int[] items = {R.id.nav_web, R.id.nav_mark_list, R.id.nav_video_list};
        int[] pages = {1, 2, 0};
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(items[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pages[i], pager.getCurrentItem());
            assertEquals(items[i], nav.getSelectedItemId());
        }
        // The toolbar shows only over the web page
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void sharedTextOpensItsUrlInTheWebPage() {
        String url = "https://example.org/watch/clip";
        // A plain-text share whose whole text is the URL.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, url);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.view_pager);
        BottomNavigationView nav = activity.findViewById(R.id.nav_bottom);
        // The share selects page 1 and its matching bottom item.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.id.nav_web, nav.getSelectedItemId());
        // The pager adapter's tag for position 1 finds the web fragment in the fragment manager.
        WebVideoFragment web = (WebVideoFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(((MainPagerAdapter) pager.getAdapter()).getFragmentTag(1));
        WebView webView = web.getView().findViewById(R.id.web_view);
        // The shadow records the last URL the WebView was asked to load.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }
}
