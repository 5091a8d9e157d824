/*
 * Robolectric tests of MainActivity's Web page: typing in the address bar, back navigation, Get
 * video on pages served from loopback, and the Play, Download and Copy URL actions on extracted
 * rows. Two servers start once per class: the video-info server, whose address goes into a system
 * property, and a JDK HttpServer holding three fixed HTML pages under the shared base URL in site.
 * Each test first calls open(), which builds a fresh activity and sets activity, fragment and web.
 * Every other helper reads those fields, so none can run before open(). Actions are driven through
 * views and shadows; idle() drains the main looper before state is read. The @After hook clears
 * test purchases so that ad-free state set by one test cannot leak into the next.
 */
package com.lanrinex.videoglancer;

import static com.lanrinex.videoglancer.MarksTest.waitUntil;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.lanrinex.videoglancer.adapter.MenuAdapter;
import com.lanrinex.videoglancer.persistence.VideoInfo;
import com.lanrinex.videoglancer.youtubePlay.YoutubePlayActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import videoinfo.VideoInfoServer;

/**
 * The Web page of MainActivity: browsing, Get video through the video-info stand-in and what
 * a tapped extracted video offers. Pages are served on loopback by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class WebVideoTest {

    /**
     * Used as list.html's title. It must stay longer than 64 characters, because the download test
     * takes substring(0, 64) of it and expects that cut as the file name.
     */
    private static final String LONG_TITLE =
            "A clip title long enough to run past the sixty-four characters a file name keeps";

    /**
     * Started on port 0 so the OS picks a free port; the real port is read back through getPort()
     * when building the base URL.
     */
    private static VideoInfoServer infoServer;
    private static HttpServer pageServer;
    private static String site;

    /**
     * Per-test fields assigned by open(); view() searches inside fragment's view, so it needs
     * fragment set.
     */
    private MainActivity activity;
    private WebVideoFragment fragment;
    private WebView web;

    @BeforeClass
    public static void startServers() throws Exception {
        infoServer = new VideoInfoServer(0);
        infoServer.start();
        // VideoInfoClient reads this once, when it loads at the first Get video.
        System.setProperty("videoinfo.base_url", "http://127.0.0.1:" + infoServer.getPort() + "/");
        // Bound to loopback only. Port 0 picks a free port, and a backlog of 0 makes HttpServer
        // use the system default.
        pageServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One video element with a relative src, which resolves to site + "media/clip.mp4"; the
        // Get video test expects one mp4 row named after the title "Clip".
        page("/clip.html", "<title>Clip</title><video src=\"media/clip.mp4\"></video>");
        // Four candidates in this order: the mp4 video, the HLS and DASH sources, and the anchor
        // link. Tests rely on row 0 being clip.mp4, row 1 live.m3u8, row 2 dash.mpd and row 3 the
        // link, which opens the YouTube player with id yt1.
        page("/list.html", "<title>" + LONG_TITLE + "</title><video src=\"clip.mp4\"></video>"
                + "<source src=\"live.m3u8\"><source src=\"dash.mpd\">"
                + "<a href=\"https://r1.googlevideo.com/videoplayback/yt1.mp4\">clip</a>");
        // A page with no media at all, used to reach the "Play the video first" dialog and the
        // fallback to resources caught during playback.
        page("/empty.html", "<title>Nothing</title><p>Text only</p>");
        pageServer.start();
        // Built from the port actually bound, so it is only valid after create() has run.
        site = "http://127.0.0.1:" + pageServer.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stopServers() {
        // A delay of 0 closes the listener without waiting for open exchanges.
        pageServer.stop(0);
        infoServer.stop();
    }

    @After
    public void unpaid() {
        // The ad-free test installs a "pro" purchase. Without this reset, a test run after it
        // could see a null interstitial where the download test expects one shown.
        BillingClient.setTestPurchases(BillingClient.SkuType.INAPP, Collections.emptyList());
    }

    @Test
    public void typedWordsAreSearchedAndBarButtonsWork() throws Exception {
        open();
        type("funny cats");
        // The space is encoded as %20, not '+', both in the loaded URL and in the text written
        // back to the bar.
        String search = "https://www.bing.com/search?q=funny%20cats";
        assertEquals(search, shadowOf(web).getLastLoadedUrl());
        EditText bar = view(R.id.et_url);
        assertEquals(search, bar.getText().toString());
        assertEquals(View.VISIBLE, view(R.id.btn_refresh).getVisibility());
        Button get = view(R.id.btn_get_video);
        assertEquals("Get video", get.getText().toString());
        assertTrue(get.isEnabled());

        // Editing the bar swaps refresh for clear; refresh loads what the bar says.
        bar.setText("example.org");
        // Plain setText with no editor action is enough to swap the buttons, so the bar's text
        // watcher drives their visibility.
        assertEquals(View.GONE, view(R.id.btn_refresh).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_clear).getVisibility());
        view(R.id.btn_refresh).performClick();
        idle();
        assertEquals("http://example.org", shadowOf(web).getLastLoadedUrl());

        // Clear blanks the page, and the blank page's load forgets the history.
        view(R.id.btn_clear).performClick();
        // The bar empties and the instruction shows right at the click; the about:blank load and
        // the cleared history appear only after the looper is drained.
        assertEquals("", bar.getText().toString());
        assertEquals(View.VISIBLE, view(R.id.tv_instruction_get_video).getVisibility());
        idle();
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).wasClearHistoryCalled());

        // The menu button shows the popup: a header row, then the items.
        view(R.id.btn_browser_menu).performClick();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        // The fragment owns the popup, and the click shows that same instance anchored on the menu
        // button.
        assertSame(fragment.getMPopupWindow(), popup);
        assertSame(view(R.id.btn_browser_menu), popup.getAnchorView());
        MenuAdapter menu = ReflectionHelpers.getField(popup, "mAdapter");
        // Used only as the parent for inflating rows; it is never attached to the window.
        FrameLayout parent = new FrameLayout(activity);
        // Position 0 is the header row, whose view has no menu_name, so findViewById returns null.
        // Items start at position 1, and the last position is the desktop-site item.
        assertNull(menu.getView(0, null, parent).findViewById(R.id.menu_name));
        assertEquals("New Tab", ((TextView) menu.getView(1, null, parent)
                .findViewById(R.id.menu_name)).getText().toString());
        assertEquals("Request desktop site", ((TextView) menu.getView(menu.getCount() - 1, null,
                parent).findViewById(R.id.menu_name)).getText().toString());

        // Scrolled down and back, the list keeps the header row and the item rows apart.
        ListView rows = popup.getListView();
        // A 60-pixel-high viewport shows only a few rows, so scrolling recycles views. If a header
        // view were reused for an item, or the reverse, the check below would fail.
        rows.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 400, 60);
        // Four steps down by 40 and four back by 40 give a net offset of 0. A clamped scroll still
        // ends at the top, which is checked after the loop.
        for (int dy : new int[] {40, 40, 40, 40, -40, -40, -40, -40}) {
            rows.scrollListBy(dy);
            for (int i = 0; i < rows.getChildCount(); i++) {
                // A visible child must be the header exactly when its adapter position, the first
                // visible position plus i, is 0.
                assertEquals(rows.getFirstVisiblePosition() + i == 0,
                        rows.getChildAt(i).findViewById(R.id.menu_name) == null);
            }
        }
        assertEquals(0, rows.getFirstVisiblePosition());
    }

    @Test
    public void addressesAreNormalisedAndSpecialLinksOpenPlayers() throws Exception {
        open();
        type("example.com/news");
        assertEquals("http://example.com/news", shadowOf(web).getLastLoadedUrl());
        type("  https://example.com/a?b=1  ");
        // Surrounding spaces are trimmed first, and an existing https scheme is kept.
        assertEquals("https://example.com/a?b=1", shadowOf(web).getLastLoadedUrl());
        type("what is example.com");
        // Any inner space makes the text a search, even when it contains a domain.
        assertEquals("https://www.bing.com/search?q=what%20is%20example.com",
                shadowOf(web).getLastLoadedUrl());

        // A direct video link goes to the player, not the WebView.
        type("http://cdn.example.com/v/Movie.MP4?token=a.b");
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("action_view", play.getAction());
        assertEquals(Uri.parse("http://cdn.example.com/v/Movie.MP4?token=a.b"), play.getData());
        // The extension comes from the path, lowercased, with the query ignored:
        // "Movie.MP4?token=a.b" gives "mp4", not "b".
        assertEquals("mp4", play.getStringExtra("extension"));
        // The WebView still shows the earlier search, so a direct video link is never loaded into
        // the page.
        assertEquals("https://www.bing.com/search?q=what%20is%20example.com",
                shadowOf(web).getLastLoadedUrl());

        // A YouTube watch page gets the warning and Play, which opens the YouTube player.
        type("https://www.youtube.com/watch?v=abcdefghijk");
        assertEquals(View.VISIBLE, view(R.id.layout_top_prompt).getVisibility());
        assertEquals(activity.getString(R.string.prompt_web_youtube_warning), text(R.id.tv_top_prompt));
        assertEquals("Got it", text(R.id.btn_top_prompt));
        Button get = view(R.id.btn_get_video);
        assertEquals("Play", get.getText().toString());
        // On a watch page the button reads Play. The id passed to the YouTube player is the v
        // parameter, "abcdefghijk".
        get.performClick();
        Intent youtube = shadowOf(activity).getNextStartedActivity();
        assertEquals(YoutubePlayActivity.class.getName(), youtube.getComponent().getClassName());
        assertEquals("abcdefghijk", youtube.getStringExtra("youtube_video_id"));
        // Got it only dismisses the warning; the player intent was already taken above.
        view(R.id.btn_top_prompt).performClick();
        assertEquals(View.GONE, view(R.id.layout_top_prompt).getVisibility());

        // A YouTube page with no video id has no button.
        type("https://www.youtube.com/feed/trending");
        // Without a v parameter there is nothing to play, so the button is hidden rather than left
        // as Get video.
        assertEquals(View.GONE, get.getVisibility());
    }

    @Test
    public void backWalksHistoryThenAsksOnceBeforeLeaving() throws Exception {
        open();
        ShadowWebView history = shadowOf(web);
        // Shadow history entries let canGoBack() report true, which is what makes the back button
        // show after the next load.
        history.pushEntryToHistory("http://example.com/1");
        history.pushEntryToHistory("http://example.com/2");
        history.pushEntryToHistory("http://example.com/3");
        type("example.com/3");
        assertEquals(View.VISIBLE, view(R.id.btn_back).getVisibility());
        view(R.id.btn_back).performClick();
        assertEquals(1, history.getGoBackInvocations());
        // System Back also walks WebView history while any is left, and counts as a goBack call
        // just like the button does.
        activity.onBackPressed();
        assertEquals(2, history.getGoBackInvocations());
        // No exit toast is shown while the WebView can still go back.
        assertEquals(0, ShadowToast.shownToastCount());
        view(R.id.btn_back).performClick();
        // The third goBack uses up the history, and the button hides once the WebView reports
        // nothing left.
        assertEquals(View.GONE, view(R.id.btn_back).getVisibility());

        activity.onBackPressed();
        // With no history left, the first press only shows the toast and keeps the activity open.
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second press counts only within 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        // After 2.1 s the earlier press no longer counts, so this press is treated as a first
        // press again and shows a second toast.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // A second press inside the window finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getVideoListsWhatTheServiceFinds() throws Exception {
        open();
        getVideos("clip.html");
        Button get = view(R.id.btn_get_video);
        // Once rows are shown, the button becomes a toggle between Hide list and Show list.
        assertEquals("Hide list", get.getText().toString());
        RecyclerView list = view(R.id.rv_extracted_videos);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        // The row name comes from the page's title element, and the format from the extension of
        // media/clip.mp4.
        assertEquals("Clip", text(row(0), R.id.tv_video_name));
        assertEquals("mp4", text(row(0), R.id.tv_format));
        assertEquals("...", text(row(0), R.id.tv_duration));
        List<Map<String, String>> hits = ((App) activity.getApplication()).getTracker().getHits();
        // The last analytics hit records a successful getVideo, with the page URL as its label.
        assertEquals(Map.of("category", "success", "action", "getVideo", "label", site + "clip.html"),
                hits.get(hits.size() - 1));

        get.performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("Show list", get.getText().toString());
        get.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Hide list", get.getText().toString());
    }

    /** Records the threads that probe caught resources. */
    @Implements(MediaMetadataRetriever.class)
    public static class ProbeThreads extends ShadowMediaMetadataRetriever {
        /**
         * Probe threads add to this list while the test thread reads it inside waitUntil, hence
         * the concurrent list. It is static and never cleared, so the count of 3 awaited below
         * assumes no other test in the JVM installs this shadow.
         */
        static final List<Thread> threads = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void setDataSource(String uri, Map<String, String> headers) {
            // The thread is recorded before delegating, so it is captured even if the stock shadow
            // throws.
            threads.add(Thread.currentThread());
            super.setDataSource(uri, headers);
        }
    }

    @Test
    @Config(shadows = ProbeThreads.class)
    public void getVideoFallsBackToCaughtResourcesThenToReport() throws Exception {
        open();
        getVideos("empty.html");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With nothing on the page and nothing caught yet, Get video asks the user to start
        // playback instead of listing rows.
        assertEquals("Play the video first", shadowOf(dialog).getTitle().toString());
        Button get = view(R.id.btn_get_video);
        assertEquals("Get video", get.getText().toString());
        // After the dialog the button returns to its idle, enabled state, so pressing it again
        // runs the caught-resource path.
        assertTrue(get.isEnabled());

        // Resources the page loads while the video plays: repeats are skipped, the first stream
        // replaces the files caught before it and ends the catching, and files are probed off the
        // main thread.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onLoadResource(web, site + "media/a.mp4");
        client.onLoadResource(web, site + "media/a.mp4");
        client.onLoadResource(web, site + "media/live.m3u8");
        client.onLoadResource(web, site + "media/live_720.m3u8");
        client.onLoadResource(web, site + "media/b.mp4");
        // Probing is asynchronous, so the test waits for both the three probe calls and the
        // fragment's private streamDetected flag before pressing the button.
        waitUntil(() -> ProbeThreads.threads.size() == 3
                && ReflectionHelpers.<Boolean>getField(fragment, "streamDetected"));
        // The main looper's thread must never have run a probe.
        assertFalse(ProbeThreads.threads.contains(Looper.getMainLooper().getThread()));
        get.performClick();
        idle();
        RecyclerView list = view(R.id.rv_extracted_videos);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("m3u8", text(row(0), R.id.tv_format));
        // With no page title behind it, the caught stream gets a generated name of 8 digits, an
        // underscore and 9 digits.
        assertTrue(text(row(0), R.id.tv_video_name).matches("\\d{8}_\\d{9}"));
        // A list built from caught resources also shows the prompt asking for a report on
        // extraction that needs improving.
        assertEquals(activity.getString(R.string.prompt_web_report_need_improve), text(R.id.tv_top_prompt));
        assertEquals("Hide list", get.getText().toString());

        // Reloaded and still nothing: the dialog once more, then the no-video prompt with Report.
        view(R.id.btn_refresh).performClick();
        idle();
        // A reload clears the rows, and with them the resources caught on the earlier load.
        assertEquals(0, list.getAdapter().getItemCount());
        // The second attempt on the reloaded page shows the "Play the video first" dialog again;
        // waiting on the enabled button shows that the attempt has ended.
        getVideosAgain();
        assertEquals("Get video", get.getText().toString());
        get.performClick();
        idle();
        // Pressing again with nothing caught gives up: the button hides and the no-video prompt
        // offers Report.
        assertEquals(View.GONE, get.getVisibility());
        assertEquals(activity.getString(R.string.prompt_web_report_no_video_found), text(R.id.tv_top_prompt));
        assertEquals("Report", text(R.id.btn_top_prompt));
        view(R.id.btn_top_prompt).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The report is a mailto SENDTO inside a chooser, and its body carries the page URL.
        // Pressing Report also hides the prompt.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(site + "empty.html"));
        assertEquals(View.GONE, view(R.id.layout_top_prompt).getVisibility());
    }

    @Test
    public void videoInfoReadsFileSizesPastTwoGigabytes() {
        // 3000000000 is past Integer.MAX_VALUE (2147483647). Gson rejects such a number for an int
        // field, so this parse succeeds only if the size field can hold it.
        VideoInfo info = new Gson().fromJson(
                "{\"info\":{\"formats\":[{\"ext\":\"mp4\",\"filesize\":3000000000}]}}", VideoInfo.class);
        assertEquals("mp4", info.getInfo().getFormats().get(0).getExt());
    }

    @Test
    public void extractedVideoPlaysCopiesAndYoutubeRowsOpenTheirPlayer() throws Exception {
        open();
        getVideos("list.html");
        // All four candidates of list.html become rows: the video, both sources and the link.
        assertEquals(4, ((RecyclerView) view(R.id.rv_extracted_videos)).getAdapter().getItemCount());

        row(0).performClick();
        idle();
        ShadowAlertDialog choices = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Tapping a non-YouTube row opens a dialog with three actions; these indexes are what
        // choose(row, item) picks.
        assertArrayEquals(new CharSequence[] {"Play", "Download", "Copy URL"}, choices.getItems());
        choices.clickOnItem(0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("action_view", play.getAction());
        assertEquals(Uri.parse(site + "clip.mp4"), play.getData());
        // The name joins the page title and the file's base name without its extension: LONG_TITLE
        // + " - clip". Here the title is not cut to 64 characters.
        assertEquals(LONG_TITLE + " - clip", play.getStringExtra("video_name"));
        assertEquals(site + "list.html", play.getStringExtra("web_url"));
        assertEquals("127.0.0.1", play.getStringExtra("web_site"));
        // web_site is the page's host, and web_id is the file's base name.
        assertEquals("clip", play.getStringExtra("web_id"));
        assertEquals("mp4", play.getStringExtra("extension"));

        // Row 2 is dash.mpd and item 2 is Copy URL; the copied text is the resolved absolute URL.
        choose(2, 2);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(site + "dash.mpd", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("URL copied", ShadowToast.getTextOfLatestToast());

        // A YouTube row skips the dialog and opens the player with the file's base name, yt1, as
        // the id.
        row(3).performClick();
        Intent youtube = shadowOf(activity).getNextStartedActivity();
        assertEquals(YoutubePlayActivity.class.getName(), youtube.getComponent().getClassName());
        assertEquals("yt1", youtube.getStringExtra("youtube_video_id"));
    }

    @Test
    public void downloadEnqueuesTheFileWithThePageHeaders() throws Exception {
        open();
        // Download needs a Wi-Fi network and storage permission; both are set before tapping.
        network(ConnectivityManager.TYPE_WIFI);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File movies = saveToMovies();
        // The cookie is set for the page URL, and the request is expected to carry it as the
        // Cookie header.
        CookieManager.getInstance().setCookie(site + "list.html", "sid=42");
        getVideos("list.html");
        // The download count persists in AppPrefs, so the test compares against the value read
        // before the download.
        int count = AppPrefs.getDownloadCount();

        // Row 0 is clip.mp4, and item 1 is Download.
        choose(0, 1);
        ShadowDownloadManager downloads =
                shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // Ids count from 0 in each test.
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(Uri.parse(site + "clip.mp4"), request.getUri());
        Map<String, String> headers = new HashMap<>();
        // Headers are collected into a map by name; a repeated name keeps its last value.
        for (Pair<String, String> header : request.getRequestHeaders()) {
            headers.put(header.first, header.second);
        }
        assertEquals("sid=42", headers.get("Cookie"));
        assertEquals(site + "list.html", headers.get("Referer"));
        assertEquals(web.getSettings().getUserAgentString(), headers.get("User-Agent"));
        // The title is cut to 64 characters before the extension.
        String name = LONG_TITLE.substring(0, 64) + ".mp4";
        // The file name keeps the first 64 characters of the title and then appends ".mp4", so the
        // extension is not counted in the 64.
        assertEquals(new File(movies, name).getPath(), request.getDestination().getPath());
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        assertEquals(count + 1, AppPrefs.getDownloadCount());
        // Without a purchase, the fragment holds an interstitial, and one download shows it once.
        assertEquals(1, ReflectionHelpers.<InterstitialAd>getField(fragment, "mInterstitialAd").getShowCount());
        List<Pair<String, Bundle>> events = ((App) activity.getApplication()).getAnalytics().getLoggedEvents();
        assertEquals("download", events.get(events.size() - 1).first);
        // The analytics event names the page's host as its site parameter.
        assertEquals("127.0.0.1", events.get(events.size() - 1).second.getString("site"));
    }

    @Test
    public void downloadChecksNetworkSettingPermissionAndFormat() throws Exception {
        // A "pro" in-app purchase makes the app ad-free; the @After hook removes it.
        BillingClient.setTestPurchases(BillingClient.SkuType.INAPP,
                Collections.singletonList(new Purchase("pro")));
        open();
        getVideos("list.html");
        ShadowDownloadManager downloads =
                shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));

        // With no active network the download is refused before any other check.
        network(null);
        choose(0, 1);
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        network(ConnectivityManager.TYPE_MOBILE);
        choose(0, 1);
        // On mobile data the download is refused with the Wi-Fi-only toast.
        assertEquals(activity.getString(R.string.toast_download_wifi_only), ShadowToast.getTextOfLatestToast());

        // On Wi-Fi without storage permission it asks; a refusal brings a snackbar that asks again.
        network(ConnectivityManager.TYPE_WIFI);
        choose(0, 1);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // A denial produces the snackbar and enqueues nothing; the snackbar lives in the
        // activity's layout, so it is looked up there rather than through view().
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("Storage permission is needed to download videos",
                ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertEquals(0, downloads.getRequestCount());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Row 2 is the DASH source, which the Download action refuses by format.
        choose(2, 1);
        assertEquals("This format cannot be downloaded", ShadowToast.getTextOfLatestToast());

        // HLS goes to the segment service, one download at a time.
        choose(1, 1);
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(DownloadM3u8Service.class.getName(), service.getComponent().getClassName());
        // The HLS row goes to DownloadM3u8Service instead of DownloadManager. Its file name is
        // title plus base name, uncut.
        assertEquals(site + "live.m3u8", service.getStringExtra("extra_url"));
        assertEquals(LONG_TITLE + " - live", service.getStringExtra("extra_file_name"));
        // The service reports its state by local broadcast, and the fragment counts a
        // "downloading" state as one download in progress.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("intent_action_service_download_state")
                .putExtra("extra_download_state", "downloading"));
        choose(1, 1);
        assertEquals("Only one download at a time", ShadowToast.getTextOfLatestToast());
        // The refused second HLS download starts no service.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        // Ad-free: the file is enqueued and counted with no interstitial.
        saveToMovies();
        int count = AppPrefs.getDownloadCount();
        choose(0, 1);
        // The count is 1 because every earlier attempt in this test was refused before reaching
        // DownloadManager.
        assertEquals(1, downloads.getRequestCount());
        assertEquals(count + 1, AppPrefs.getDownloadCount());
        // With the purchase present, the fragment never creates an interstitial, so the field
        // stays null.
        assertNull(ReflectionHelpers.getField(fragment, "mInterstitialAd"));
    }

    /** MainActivity as launched, on its Web page, with a WebView that reports each page load. */
    private void open() {
        // setup() runs the activity through create, start and resume, and idle() then runs the
        // work those steps posted.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.nav_web).performClick();
        // The fragment is taken from the fragment manager after the Web tab is selected; if none
        // were found, fragment would stay unset and view() would fail.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof WebVideoFragment) fragment = (WebVideoFragment) page;
        }
        web = view(R.id.web_view);
        // From here on, each load runs the client's onPageStarted and onPageFinished, so the
        // fragment's page-finished logic executes in tests.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        // Activities started during launch are dropped, so getNextStartedActivity only returns
        // ones caused by the test.
        shadowOf(activity).clearNextStartedActivities();
    }

    private void type(String text) {
        EditText bar = view(R.id.et_url);
        bar.setText(text);
        // The Done action fires the bar's editor listener, which normalises the text and either
        // loads it, searches it or starts a player.
        bar.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /** Opens a page of the test's server and presses Get video. */
    private void getVideos(String path) throws InterruptedException {
        type(site + path);
        getVideosAgain();
    }

    private void getVideosAgain() throws InterruptedException {
        Button get = view(R.id.btn_get_video);
        get.performClick();
        // Get video talks to the info server off the main thread and disables the button
        // meanwhile. It ends when the button is enabled again or hidden, and waitUntil polls for
        // that.
        waitUntil(() -> get.isEnabled() || get.getVisibility() != View.VISIBLE);
    }

    /** Taps a row of the extracted videos and picks an item of its dialog. */
    private void choose(int row, int item) {
        row(row).performClick();
        // The first idle lets the row's dialog appear before it is read; the second runs whatever
        // the item click posted.
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    private View row(int position) {
        RecyclerView list = view(R.id.rv_extracted_videos);
        // The list is measured and laid out explicitly so its view holders get bound. 4000 pixels
        // leaves room for every row here; a position not laid out returns null and the call below
        // throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Saves to <storage root>/Movies, laid out as on a device (the public folders under the root). */
    private File saveToMovies() {
        // Storage paths are redirected so Movies sits under the storage root, as on a device. The
        // returned folder is also saved in AppPrefs, which the download test compares against.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        AppPrefs.setSaveDirectory(activity, movies.getPath());
        return movies;
    }

    private void network(Integer type) {
        ConnectivityManager manager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null removes the active network, so the app sees no connection. Any other value installs
        // a connected network of that type.
        shadowOf(manager).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // The cast is unchecked, so a wrong type fails with ClassCastException at the caller. Only
        // the fragment's view is searched.
        return (T) fragment.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void page(String path, String html) {
        pageServer.createContext(path, exchange -> {
            // Each page body is wrapped in html and body tags and encoded as UTF-8.
            byte[] body = ("<html><body>" + html + "</body></html>").getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // The content length is the encoded byte count, not the character count, so the two
            // agree for any text.
            exchange.sendResponseHeaders(200, body.length);
            // Closing the stream completes the exchange, so the WebView's request does not hang.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static void idle() {
        // This runs only tasks already due on the paused main looper; delayed tasks need idleFor,
        // as in the back-press test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
