/*
 * Robolectric tests for the Marks page of MainActivity and for MarkDetailActivity, run against the
 * real Room database. Each test seeds groups and marks through the two view models on a worker
 * thread, opens the screen, and then uses waitUntil to advance the paused main looper until the
 * LiveData-fed lists show their rows. The static helpers clearTables, onBackground, waitUntil,
 * marksOf and openMarksPage are also used by PlayerActivityTest and MiscTest. The tables persist
 * between tests, so setUp empties them before a test inserts anything.
 */
package com.lanrinex.videoglancer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrinex.videoglancer.adapter.MarkGroupAdapter.MarkGroupHolder;
import com.lanrinex.videoglancer.persistence.AppDatabase;
import com.lanrinex.videoglancer.persistence.Mark;
import com.lanrinex.videoglancer.persistence.MarkGroup;
import com.lanrinex.videoglancer.youtubePlay.YoutubePlayActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Marks page and the mark detail screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MarksTest {

    private Application app;
    /**
     * Built fresh for each test on the sandbox application; insertGroup writes through these two
     * view models rather than through the DAOs.
     */
    private MarkGroupViewModel groups;
    private MarkViewModel marks;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        groups = new MarkGroupViewModel(app);
        marks = new MarkViewModel(app);
        // Clearing at the start rather than the end means a test still begins with empty tables
        // when the test before it failed partway.
        clearTables();
    }

    /** The one database of the sandbox outlives each test. */
    static void clearTables() throws Exception {
        onBackground(() -> {
            // The null return only satisfies Callable; the clear runs on the executor thread
            // because Room rejects the main thread.
            AppDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables();
            return null;
        });
    }

    /** Room refuses the main thread. */
    static <T> T onBackground(Callable<T> work) throws Exception {
        // A new single-thread executor is made for each call and shut down in finally, so worker
        // threads do not pile up across calls. The 10 s limit on get turns a stuck query into a
        // TimeoutException instead of a hang. Anything the work throws arrives wrapped in an
        // ExecutionException.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get(10, TimeUnit.SECONDS);
        } finally {
            executor.shutdown();
        }
    }

    /** Runs the main looper in 20 ms steps until the condition holds, for up to 10 s. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        waitUntil(condition, 10_000);
    }

    /** As waitUntil, for up to timeoutMs. */
    static void waitUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // The main looper is paused, so LiveData deliveries and posted tasks run only when its
            // clock is advanced here. Each pass moves the clock 20 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that becomes true on
            // the last pass still passes. fail throws an AssertionError, which ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // A real sleep lets Room's own threads make progress between looper steps.
            Thread.sleep(20);
        }
    }

    /**
     * Returns the first list Room emits for the group, which may be empty. observeForever is used
     * because a test has no lifecycle owner. The observer is removed afterwards, so later
     * emissions do not update the result.
     */
    static List<Mark> marksOf(long groupId) throws InterruptedException {
        LiveData<List<Mark>> live = AppDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication())
                .getMarkDao().getMarksByGroupId(groupId);
        AtomicReference<List<Mark>> result = new AtomicReference<>();
        Observer<List<Mark>> observer = result::set;
        live.observeForever(observer);
        waitUntil(() -> result.get() != null);
        live.removeObserver(observer);
        return result.get();
    }

    /**
     * The count is set from the number of mark times before the insert, so the stored count
     * matches the marks. The id returned by the insert is set before any mark is made, because
     * each Mark takes group.getId(). Each note is "note " plus the time; for example, 1000 gives
     * "note 1000".
     */
    private MarkGroup insertGroup(String name, String location, String url, String site,
                                  String webId, String playUrl, String ext, long... markTimes)
            throws Exception {
        return onBackground(() -> {
            MarkGroup group = new MarkGroup(name, location, url, site, webId, playUrl, ext);
            group.setCount(markTimes.length);
            group.setId(groups.insertMarkGroup(group));
            for (long time : markTimes) {
                marks.insertMark(new Mark(group.getId(), time, "note " + time));
            }
            return group;
        });
    }

    static MainActivity openMarksPage() {
        // setup() runs the whole lifecycle through resume before the bottom navigation switches
        // pages.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_bottom)).setSelectedItemId(R.id.nav_mark_list);
        // Idling lets the page switch and its fragment work finish before the caller looks up
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the video page's storage permission request
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /**
     * Only rows that are laid out have a holder, so null holders are skipped. The tall screen
     * qualifier on the class lets every row in these tests lay out. Returns null when no row has
     * the name, and menu waits through that.
     */
    private static MarkGroupHolder row(MainActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.rv_mark_group);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            MarkGroupHolder holder = (MarkGroupHolder) list.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.getGroupNameView().getText().toString().equals(name)) {
                return holder;
            }
        }
        return null;
    }

    /** Taps the group's row and picks the menu item. */
    private static void menu(MainActivity activity, String name, int item) throws InterruptedException {
        // Rows arrive asynchronously from LiveData, so the lookup is retried until the row exists.
        waitUntil(() -> row(activity, name) != null);
        row(activity, name).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tests use these item indexes: 0 opens the detail screen, 1 plays, 2 opens the web
        // page, 3 shows "Coming soon", and 4 asks to delete.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(MainActivity activity, Class<?> target) {
        // Each call takes the next queued intent, so successive calls check started activities in
        // order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The Web page is shown with the url loaded. */
    private static void assertWebPageLoaded(MainActivity activity, String url) {
        // Pager page 1 is the Web page.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void marksPageListsGroupsInStripedRowsOrShowsThePrompt() throws Exception {
        MainActivity activity = openMarksPage();
        // The pager drops this page's view while on Videos and makes it anew on return; only the
        // new one is fed.
        RecyclerView.Adapter<?> dropped = ((RecyclerView) activity.findViewById(R.id.rv_mark_group)).getAdapter();
        BottomNavigationView nav = activity.findViewById(R.id.nav_bottom);
        nav.setSelectedItemId(R.id.nav_video_list);
        nav.setSelectedItemId(R.id.nav_mark_list);
        shadowOf(Looper.getMainLooper()).idle();
        TextView prompt = activity.findViewById(R.id.tv_no_marks_prompt);
        // With empty tables, the prompt shows in place of the list.
        waitUntil(() -> prompt.getVisibility() == View.VISIBLE);

        // Trip has only a location and two marks, Talk has only a url and no marks, and Song has
        // both with one mark.
        insertGroup("Trip", "/sdcard/Movies/trip.mp4", "", "", "", "", "", 1000, 2000);
        insertGroup("Talk", "", "https://example.com/talk", "example", "t1", "", "");
        insertGroup("Song", "/sdcard/song.mp4", "https://example.com/song", "", "", "", "", 5);
        RecyclerView list = activity.findViewById(R.id.rv_mark_group);
        // A holder at position 2 means all three rows are bound.
        waitUntil(() -> list.findViewHolderForAdapterPosition(2) != null);

        assertEquals(View.GONE, prompt.getVisibility());
        MarkGroupHolder trip = row(activity, "Trip");
        assertEquals("/sdcard/Movies/trip.mp4", trip.getLocationView().getText().toString());
        // A row with an empty url hides its url line, and a row with an empty location hides its
        // location line.
        assertEquals(View.GONE, trip.getTitleUrlView().getVisibility());
        assertEquals("2", trip.getMarkCountView().getText().toString());
        MarkGroupHolder talk = row(activity, "Talk");
        assertEquals("https://example.com/talk", talk.getUrlView().getText().toString());
        assertEquals(View.GONE, talk.getLocationView().getVisibility());
        assertEquals("0", talk.getMarkCountView().getText().toString());
        for (int i = 0; i < 3; i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            // Rows alternate by position: even positions are 0xFFFFFFFF and odd positions are
            // 0xFFEEEEEE. So rows 0 and 2 are white and row 1 is grey.
            assertEquals(i % 2 == 0 ? 0xFFFFFFFF : 0xFFEEEEEE, ((ColorDrawable) item.getBackground()).getColor());
        }
        assertEquals(0, dropped.getItemCount());
    }

    @Test
    public void groupMenuViewsMarksSharesOpensPageAndDeletesAfterConfirming() throws Exception {
        // Trip has both a location and a url; Song has no url, which lets the web-page item show
        // its toast.
        MarkGroup trip = insertGroup("Trip", "/sdcard/trip.mp4", "https://example.com/trip", "", "", "", "", 1000, 2000);
        MarkGroup song = insertGroup("Song", "/sdcard/song.mp4", "", "", "", "", "", 3000);
        MainActivity activity = openMarksPage();

        menu(activity, "Trip", 0);
        // The detail screen gets the group id under "extra_mark_group_id".
        assertEquals(trip.getId(), started(activity, MarkDetailActivity.class).getLongExtra("extra_mark_group_id", -1));

        menu(activity, "Trip", 3);
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
        menu(activity, "Song", 2);
        assertEquals("This group has no web page", ShadowToast.getTextOfLatestToast());

        menu(activity, "Trip", 2);
        assertWebPageLoaded(activity, "https://example.com/trip");
        ((BottomNavigationView) activity.findViewById(R.id.nav_bottom)).setSelectedItemId(R.id.nav_mark_list);

        // Cancel keeps everything
        menu(activity, "Trip", 4);
        // The negative button only closes the dialog, so Trip still has both marks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, marksOf(trip.getId()).size());

        menu(activity, "Trip", 4);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion runs off the main thread, so the toast marks the point where it has finished.
        waitUntil(() -> "Group deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(onBackground(() -> groups.findMarkGroupByLocation("/sdcard/trip.mp4")));
        // The group's marks go with it, while Song's mark is untouched.
        assertTrue(marksOf(trip.getId()).isEmpty());
        assertEquals(1, marksOf(song.getId()).size());
        waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.rv_mark_group)).getAdapter().getItemCount() == 1);
    }

    @Test
    public void playFallsBackFromYoutubeToFileToStreamToPageToToast() throws Exception {
        // A youtube group with a web id goes to YoutubePlayActivity with that id, even though it
        // also has a play url.
        insertGroup("Yt", "", "https://m.youtube.com/watch?v=abc", "youtube", "abc",
                "https://r1.googlevideo.com/videoplayback", "mp4");
        insertGroup("File", "/sdcard/f.mp4", "https://example.com/f", "example", "f1",
                "https://cdn.example.com/f.mp4", "mp4");
        insertGroup("Stream", "", "https://example.com/s", "example", "s1",
                "https://cdn.example.com/s.m3u8", "m3u8");
        insertGroup("None", "", "", "", "", "", "");
        insertGroup("Page", "", "https://example.com/page", "", "", "", "");
        MainActivity activity = openMarksPage();

        menu(activity, "Yt", 1);
        assertEquals("abc", started(activity, YoutubePlayActivity.class).getStringExtra("youtube_video_id"));

        // A local file wins over the stream and carries no web extras
        menu(activity, "File", 1);
        Intent intent = started(activity, PlayerActivity.class);
        assertEquals("action_view", intent.getAction());
        assertEquals("/sdcard/f.mp4", intent.getDataString());
        assertNull(intent.getStringExtra("web_id"));

        // With no location, the play url is played and the web url, site, id and extension travel
        // as extras.
        menu(activity, "Stream", 1);
        intent = started(activity, PlayerActivity.class);
        assertEquals("https://cdn.example.com/s.m3u8", intent.getDataString());
        assertEquals("Stream", intent.getStringExtra("video_name"));
        assertEquals("https://example.com/s example s1 m3u8", intent.getStringExtra("web_url") + " "
                + intent.getStringExtra("web_site") + " " + intent.getStringExtra("web_id") + " "
                + intent.getStringExtra("extension"));

        // A group with no location, play url or url only gets a toast and starts nothing.
        menu(activity, "None", 1);
        assertEquals("No link to play", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With only a url, playing falls back to loading it in the Web page.
        menu(activity, "Page", 1);
        assertWebPageLoaded(activity, "https://example.com/page");
    }

    @Test
    public void markDetailNumbersTheGroupsMarksByTime() throws Exception {
        // Marks are inserted out of time order, and the Other group's single mark must not appear.
        MarkGroup trip = insertGroup("Trip", "/sdcard/trip.mp4", "", "", "", "", "", 65_000, 5_000, 3_723_000);
        insertGroup("Other", "/sdcard/other.mp4", "", "", "", "", "", 1_000);
        MarkDetailActivity activity = Robolectric.buildActivity(MarkDetailActivity.class,
                new Intent(app, MarkDetailActivity.class).putExtra("extra_mark_group_id", trip.getId()))
                .setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_mark_detail);
        waitUntil(() -> list.findViewHolderForAdapterPosition(2) != null);

        assertEquals(3, list.getAdapter().getItemCount());
        // Rows are sorted by time and numbered from 1. For example, 5 000 ms shows as 0:05, 65 000
        // ms as 1:05, and 3 723 000 ms (3723 s) as 1:02:03.
        String[] expected = {"1 0:05 note 5000", "2 1:05 note 65000", "3 1:02:03 note 3723000"};
        for (int i = 0; i < 3; i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(expected[i], ((TextView) item.findViewById(R.id.tv_mark_num)).getText() + " "
                    + ((TextView) item.findViewById(R.id.tv_mark_time)).getText() + " "
                    + ((TextView) item.findViewById(R.id.tv_mark_note)).getText());
        }
    }
}
