/*
 * Robolectric tests for PlayerActivity and AddMarkDialogFragment. They play a local file or a web
 * clip through intents, add marks through the dialog, and check the stored groups, the marks list,
 * the analytics events, the seek and speed steps, and the track selector. Database work goes
 * through MarksTest's static helpers, with the tables cleared in setUp. Completion of an add is
 * detected by the analytics event list growing, because saving runs off the main thread.
 */
package com.lanrinex.videoglancer;

import static com.lanrinex.videoglancer.MarksTest.clearTables;
import static com.lanrinex.videoglancer.MarksTest.marksOf;
import static com.lanrinex.videoglancer.MarksTest.onBackground;
import static com.lanrinex.videoglancer.MarksTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.lanrinex.videoglancer.persistence.Mark;
import com.lanrinex.videoglancer.persistence.MarkGroup;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

/**
 * The player: the callers' intents, tracks, marks, and the seek and speed steps.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private static final String FILE = "/sdcard/Movies/trip.mp4";

    private Application app;
    private MarkGroupViewModel groups;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        groups = new MarkGroupViewModel(app);
        clearTables();
        // A 60 000 ms duration is registered for FILE, so the player has a duration to bound seeks
        // and dialog steps; listIntentPlaysWithoutMarks asserts this value.
        ShadowMediaMetadataRetriever.addMetadata(FILE, MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
    }

    private PlayerActivity play(Intent intent) {
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    private PlayerActivity playFile() {
        return play(new Intent(app, PlayerActivity.class).setAction("action_view")
                .setData(Uri.parse(FILE)).putExtra("video_name", "Trip"));
    }

    private PlayerActivity playWeb(String playUrl, String site, String webId) {
        return play(new Intent(app, PlayerActivity.class).setAction("action_view")
                .setData(Uri.parse(playUrl)).putExtra("video_name", "Web clip")
                .putExtra("web_url", "https://example.com/" + webId).putExtra("web_site", site)
                .putExtra("web_id", webId).putExtra("extension", "mp4"));
    }

    private static SimpleExoPlayer player(PlayerActivity activity) {
        // The player and track selector are private, so tests read them by reflection under their
        // field names.
        return ReflectionHelpers.getField(activity, "player");
    }

    private List<Pair<String, Bundle>> events() {
        // Every added mark logs one event, so tests use the list's size to wait for a save to
        // finish.
        return ((App) app).getAnalytics().getLoggedEvents();
    }

    private static AlertDialog openAddMark(PlayerActivity activity) throws InterruptedException {
        activity.findViewById(R.id.btn_add_mark).performClick();
        // The dialog is shown through a fragment, so it appears only after the looper runs.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Adds a mark through the dialog and waits for its analytics event. */
    private void addMark(PlayerActivity activity) throws InterruptedException {
        // The count is taken before the press, so the wait is for exactly one new event.
        int before = events().size();
        press(openAddMark(activity), DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> events().size() == before + 1);
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click lets the button's handlers and anything they post run before the
        // caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView marksList(PlayerActivity activity) {
        return activity.findViewById(R.id.rv_marks);
    }

    @Test
    public void addMarkStoresItListsItSeeksOnTapAndDeletesOnLongPress() throws Exception {
        PlayerActivity activity = playFile();
        assertEquals("Trip", ((TextView) activity.findViewById(R.id.tv_video_name)).getText().toString());
        assertSame(player(activity), ReflectionHelpers.getField(activity.findViewById(R.id.player_view), "player"));
        // A forward step first moves the position, so the mark time is not just the start.
        activity.findViewById(R.id.btn_forward).performClick();
        long position = player(activity).getCurrentPosition();
        AlertDialog dialog = openAddMark(activity);
        // One +1 s step makes the expected mark time the position plus 1000.
        dialog.findViewById(R.id.btn_add_one_sec).performClick();
        ((EditText) dialog.findViewById(R.id.et_note)).setText("the bridge");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> !events().isEmpty());

        Pair<String, Bundle> event = events().get(0);
        assertEquals("add_mark", event.first);
        // A local file logs an empty site, so the joined text is "1 " with a trailing space.
        assertEquals("1 ", event.second.getInt("mark_count") + " " + event.second.getString("mark_video_site"));
        MarkGroup group = onBackground(() -> groups.findMarkGroupByLocation(FILE));
        assertEquals("Trip", group.getName());
        assertEquals(1, group.getCount());
        List<Mark> stored = marksOf(group.getId());
        assertEquals(1, stored.size());
        assertEquals(position + 1000, stored.get(0).getTime());
        assertEquals("the bridge", stored.get(0).getNote());

        RecyclerView list = marksList(activity);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(VideoUtils.formatDuration(position + 1000),
                ((TextView) row.findViewById(R.id.tv_mark_time)).getText().toString());
        assertEquals("the bridge", ((TextView) row.findViewById(R.id.tv_note)).getText().toString());
        // Moving forward again before the tap shows that the tap seeks back to the mark's time.
        activity.findViewById(R.id.btn_forward).performClick();
        row.performClick();
        assertEquals(position + 1000, player(activity).getCurrentPosition());

        // A long press removes the mark. The group remains with its count lowered to 0.
        row.performLongClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, onBackground(() -> groups.findMarkGroupByLocation(FILE)).getCount());
    }

    @Test
    public void addMarkDialogKeepsItsTimeAcrossARotation() throws Exception {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app, PlayerActivity.class).setAction("action_view").setData(Uri.parse(FILE))).setup();
        controller.get().findViewById(R.id.btn_forward).performClick();
        long position = player(controller.get()).getCurrentPosition();
        // The first +1 s step is made before the rotation.
        openAddMark(controller.get()).findViewById(R.id.btn_add_one_sec).performClick();

        // recreate destroys and rebuilds the activity. The dialog comes back as the fragment
        // tagged "add_mark".
        PlayerActivity rotated = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) rotated.getFragmentManager()
                .findFragmentByTag("add_mark")).getDialog();
        dialog.findViewById(R.id.btn_add_one_sec).performClick();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> !events().isEmpty());
        MarkGroup group = onBackground(() -> groups.findMarkGroupByLocation(FILE));
        // Position + 2000 proves the step made before the rotation survived, with the second step
        // added on top.
        assertEquals(position + 2000, marksOf(group.getId()).get(0).getTime());
    }

    @Test
    public void marksJoinTheGroupFoundByLocationOrBySiteAndWebId() throws Exception {
        addMark(playFile());
        // The same file again shows its mark and adds to the same group
        PlayerActivity again = playFile();
        // Reopening the file lists the mark already saved, and the next mark joins the same group.
        waitUntil(() -> marksList(again).getAdapter().getItemCount() == 1);
        addMark(again);
        assertEquals(2, onBackground(() -> groups.findMarkGroupByLocation(FILE)).getCount());

        addMark(playWeb("https://cdn.example.com/v1/720.mp4", "example", "v1"));
        // Same site and web id with another play url joins the v1 group, which keeps the first
        // play url.
        addMark(playWeb("https://cdn.example.com/v1/1080.mp4", "example", "v1"));
        addMark(playWeb("https://cdn.example.com/v2/720.mp4", "example", "v2"));
        // The same id on another site is another video
        addMark(playWeb("https://cdn.other.com/v1.mp4", "other", "v1"));
        // The fourth event is the second mark on example/v1, so it reports a count of 2 and the
        // site "example".
        Bundle fourth = events().get(3).second;
        assertEquals("2 example", fourth.getInt("mark_count") + " " + fourth.getString("mark_video_site"));
        MarkGroup v1 = onBackground(() -> groups.findMarkGroupBySiteAndWebId("example", "v1"));
        assertEquals(2, v1.getCount());
        assertEquals("https://cdn.example.com/v1/720.mp4 https://example.com/v1",
                v1.getPlayUrl() + " " + v1.getUrl());
        assertEquals(1, onBackground(() -> groups.findMarkGroupBySiteAndWebId("example", "v2")).getCount());
        assertEquals(1, onBackground(() -> groups.findMarkGroupBySiteAndWebId("other", "v1")).getCount());
        assertEquals(2, marksOf(v1.getId()).size());
    }

    @Test
    public void addMarkStepsStayAboveOneSecondAndBelowTheDuration() throws Exception {
        // A bare Activity is enough as the host, since the dialog needs only a fragment manager.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts at -1 so the asserts can tell a save, which records the position, from a cancel,
        // which records 0.
        long[] added = {-1};
        AddMarkDialogFragment.OnMarkAddListener listener = new AddMarkDialogFragment.OnMarkAddListener() {
            public void onMarkAdded(long positionMs, String note) {
                added[0] = positionMs;
            }

            public void onCancel() {
                added[0] = 0;
            }
        };

        // Starts at 2000 ms with a 10 000 ms duration. The first minus step gives 1000, and the
        // second leaves it at 1000 because the time does not go below one second.
        AddMarkDialogFragment.newInstance(2000, "", 10_000, listener).show(host.getFragmentManager(), "a");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.btn_minus_one_sec).performClick();
        dialog.findViewById(R.id.btn_minus_one_sec).performClick();
        assertEquals("0:01", ((TextView) dialog.findViewById(R.id.tv_time)).getText().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1000, added[0]);

        AddMarkDialogFragment.newInstance(8000, "", 10_000, listener).show(host.getFragmentManager(), "b");
        // Waits for a dialog other than the first, so the second fragment's dialog is the one
        // used.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        second.findViewById(R.id.btn_add_one_sec).performClick();
        second.findViewById(R.id.btn_add_one_sec).performClick();
        // 8000 goes to 9000, and the next step is refused because it would reach the 10 000 ms
        // duration.
        assertEquals("0:09", ((TextView) second.findViewById(R.id.tv_time)).getText().toString());
        // Cancel calls onCancel, which records 0.
        press(second, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, added[0]);
    }

    @Test
    public void seekAndSpeedStepByTheSettings() {
        // Before any change, the settings' defaults: 5 s and 10 s, 0.1x and 0.3x.
        PlayerActivity defaults = playFile();
        long defaultStart = player(defaults).getCurrentPosition();
        // A click steps 5 s and a long click steps 10 s, so the total is 15 000. For speed, +0.1
        // gives 1.1 and then -0.3 gives 0.8.
        defaults.findViewById(R.id.btn_forward).performClick();
        defaults.findViewById(R.id.btn_forward).performLongClick();
        defaults.findViewById(R.id.btn_faster).performClick();
        defaults.findViewById(R.id.btn_slower).performLongClick();
        assertEquals(defaultStart + 15_000, player(defaults).getCurrentPosition());
        assertEquals(0.8f, player(defaults).getPlaybackParameters().speed, 0.001f);

        // The steps are stored as ints: seeks in seconds, and speed in tenths of 1x, so 5 and 10
        // mean 0.5x and 1.0x.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(app.getString(R.string.pref_key_forward_rewind_single_finger), 3)
                .putInt(app.getString(R.string.pref_key_forward_rewind_double_finger), 8)
                .putInt(app.getString(R.string.pref_key_change_speed_single_finger), 5)
                .putInt(app.getString(R.string.pref_key_change_speed_double_finger), 10)
                .commit();
        PlayerActivity activity = playFile();
        SimpleExoPlayer player = player(activity);
        long start = player.getCurrentPosition();

        // Click is the single-finger step (3 s) and long click the double-finger step (8 s): +3
        // 000, then +8 000 to reach 11 000, then -3 000 to 8000, then -8 000 back to the start.
        activity.findViewById(R.id.btn_forward).performClick();
        assertEquals(start + 3000, player.getCurrentPosition());
        activity.findViewById(R.id.btn_forward).performLongClick();
        assertEquals(start + 11_000, player.getCurrentPosition());
        activity.findViewById(R.id.btn_rewind).performClick();
        assertEquals(start + 8000, player.getCurrentPosition());
        activity.findViewById(R.id.btn_rewind).performLongClick();
        assertEquals(start, player.getCurrentPosition());
        // Rewinding 8 s from the start clamps at 0 instead of going negative.
        activity.findViewById(R.id.btn_rewind).performLongClick();
        assertEquals(0, player.getCurrentPosition());

        activity.findViewById(R.id.btn_faster).performClick();
        // 1.0 + 0.5 gives 1.5, and the long click on slower takes 1.0 off to reach 0.5.
        assertEquals(1.5f, player.getPlaybackParameters().speed, 0.001f);
        activity.findViewById(R.id.btn_slower).performLongClick();
        assertEquals(0.5f, player.getPlaybackParameters().speed, 0.001f);
        // The speed stays above 0
        activity.findViewById(R.id.btn_slower).performClick();
        assertEquals(0.5f, player.getPlaybackParameters().speed, 0.001f);
    }

    @Test
    public void tracksDialogAppliesToTheSelectorOnOkOnly() throws Exception {
        PlayerActivity activity = playFile();
        DefaultTrackSelector selector = ReflectionHelpers.getField(activity, "trackSelector");
        // Renderer 0's track groups are the key for its selection override.
        TrackGroupArray videoGroups = selector.getCurrentMappedTrackInfo().getTrackGroups(0);

        // Row 2 is the first track after Disabled and Default. OK sets an override on track 0 and
        // keeps the renderer on.
        press(pickTrackRow(activity, 2), DialogInterface.BUTTON_POSITIVE);
        assertFalse(selector.getRendererDisabled(0));
        assertArrayEquals(new int[]{0}, selector.getSelectionOverride(0, videoGroups).tracks);

        // Cancel leaves the override in place, even though the Disabled row was tapped.
        press(pickTrackRow(activity, 0), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(selector.getRendererDisabled(0));
        org.junit.Assert.assertNotNull(selector.getSelectionOverride(0, videoGroups));

        // OK on Disabled turns the renderer off and removes the override.
        press(pickTrackRow(activity, 0), DialogInterface.BUTTON_POSITIVE);
        assertTrue(selector.getRendererDisabled(0));
        assertNull(selector.getSelectionOverride(0, videoGroups));
    }

    /** Opens the tracks dialog and taps its n-th row (Disabled, Default, then the tracks). */
    private static AlertDialog pickTrackRow(PlayerActivity activity, int n) {
        activity.findViewById(R.id.btn_tracks).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup root = dialog.findViewById(R.id.root);
        int seen = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            // Only CheckedTextView rows are counted, so other children of the root do not shift
            // the index. The post-increment compares the count before adding, so n = 0 taps the
            // first such row.
            if (root.getChildAt(i) instanceof CheckedTextView && seen++ == n) {
                root.getChildAt(i).performClick();
            }
        }
        return dialog;
    }

    @Test
    public void listIntentPlaysWithoutMarks() {
        // The list action plays several uris with their extensions and never offers the add-mark
        // button.
        PlayerActivity list = play(new Intent(app, PlayerActivity.class).setAction("action_view_list")
                .putExtra("uri_list", new String[]{FILE, "/sdcard/b.mp4"})
                .putExtra("extension_list", new String[]{"mp4", "mp4"})
                .putExtra("prefer_extension_decoders", false));
        assertEquals(View.GONE, list.findViewById(R.id.btn_add_mark).getVisibility());
        // The duration is the one registered for FILE, the first uri in the list.
        assertEquals(60_000, player(list).getDuration());
    }
}
