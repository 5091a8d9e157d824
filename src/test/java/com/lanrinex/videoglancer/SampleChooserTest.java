/*
 * Runs SampleChooserActivity under Robolectric with either no intent data, which gives the bundled
 * list, or a JSON sample list written to a temporary file and passed as an ACTION_VIEW file Uri.
 * start waits until the list's adapter is set. shownTitles reads groups and children back through
 * the adapter. tap expands a group, clicks one child by its flat position and returns the Intent
 * the activity started. The tests check grouping, the player Intent's action and extras for plain,
 * DRM, ad and playlist samples, and the toast and partial result when a list is broken or missing.
 */
package com.lanrinex.videoglancer;

import static com.lanrinex.videoglancer.MarksTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.exoplayer2.C;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The sample chooser reads .exolist.json lists, groups them and plays a tapped sample.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleChooserTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private SampleChooserActivity start(Intent intent) throws InterruptedException {
        SampleChooserActivity activity =
                Robolectric.buildActivity(SampleChooserActivity.class, intent).setup().get();
        ExpandableListView list = activity.findViewById(R.id.sample_list);
        // Blocks through MarksTest.waitUntil until the adapter exists, because the list is read
        // after setup returns; without this wait shownTitles and tap would meet a null adapter.
        waitUntil(() -> list.getExpandableListAdapter() != null);
        return activity;
    }

    /**
     * Each call writes a new temporary file, so several lists started in one test never overwrite
     * each other.
     */
    private SampleChooserActivity startWithList(String json) throws Exception {
        File file = temp.newFile();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
    }

    // Group titles, each followed by its samples' titles indented, as the list shows them.
    private static List<String> shownTitles(SampleChooserActivity activity) {
        ExpandableListView list = activity.findViewById(R.id.sample_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> titles = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Group and child views are built with a null convertView and cast to TextView, so
            // both row layouts must be a plain TextView.
            titles.add(((TextView) adapter.getGroupView(g, false, null, list)).getText().toString());
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Children get a two-space prefix so one flat list tells groups from samples, e.g.
                // "HLS" followed by "  Sample stream".
                titles.add("  " + ((TextView) adapter.getChildView(g, c, false, null, list)).getText());
            }
        }
        return titles;
    }

    private static Intent tap(SampleChooserActivity activity, int group, int child) {
        ExpandableListView list = activity.findViewById(R.id.sample_list);
        // The group must be expanded first, because a collapsed group's children have no flat
        // position.
        list.expandGroup(group);
        // Converts (group, child) to a row index in the flattened list: with group 0 expanded and
        // first, child 2 is flat position 3, since the group header takes position 0.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(null, flat, child);
        // Robolectric records the started Intent instead of launching it; null would mean the tap
        // started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void assetListIsGroupedAndTapPlaysSample() throws Exception {
        SampleChooserActivity activity = start(new Intent());

        assertEquals(List.of("Progressive", "  Sample MP4", "  Sample WebM",
                "HLS", "  Sample stream", "  Sample playlist"), shownTitles(activity));
        // No toast means every bundled list loaded.
        assertNull(ShadowToast.getTextOfLatestToast());

        // Group 1, child 0 is the first HLS sample.
        Intent intent = tap(activity, 1, 0);
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("action_view", intent.getAction());
        assertEquals("https://example.com/media/stream/master.m3u8", intent.getDataString());
        assertEquals("m3u8", intent.getStringExtra("extension"));
        // A sample without a DRM scheme sends no DRM extras at all, rather than empty ones.
        assertFalse(intent.hasExtra("drm_scheme"));
    }

    @Test
    public void sampleExtrasCarryDrmPlaylistAndAdTag() throws Exception {
        // One group of three samples: one sample with every DRM field, a plain sample with an ad
        // tag, and a playlist sample whose scheme is given as a UUID string rather than a name.
        SampleChooserActivity activity = startWithList("[{\"name\":\"G\",\"samples\":["
                + "{\"name\":\"Drm\",\"uri\":\"https://h/a.mpd\",\"extension\":\"mpd\","
                + "\"drm_scheme\":\"Widevine\",\"drm_license_url\":\"https://h/lic\","
                + "\"drm_key_request_properties\":{\"k1\":\"v1\",\"k2\":\"v2\"},"
                + "\"drm_multi_session\":true,\"prefer_extension_decoders\":true},"
                + "{\"name\":\"Ads\",\"uri\":\"https://h/b.mp4\",\"ad_tag_uri\":\"https://h/vast\"},"
                + "{\"name\":\"List\",\"drm_scheme\":\"" + C.CLEARKEY_UUID + "\",\"playlist\":["
                + "{\"uri\":\"https://h/1.mp4\"},{\"uri\":\"https://h/2.m3u8\",\"extension\":\"m3u8\"}]}"
                + "]}]");

        Intent drm = tap(activity, 0, 0);
        assertEquals("https://h/a.mpd", drm.getDataString());
        // The scheme name from JSON is turned into its UUID string, so a name and a UUID reach the
        // player the same way.
        assertEquals(C.WIDEVINE_UUID.toString(), drm.getStringExtra("drm_scheme"));
        assertEquals("https://h/lic", drm.getStringExtra("drm_license_url"));
        // The key request properties object is flattened into an alternating key, value array in
        // JSON order.
        assertArrayEquals(new String[] {"k1", "v1", "k2", "v2"},
                drm.getStringArrayExtra("drm_key_request_properties"));
        assertTrue(drm.getBooleanExtra("drm_multi_session", false));
        assertTrue(drm.getBooleanExtra("prefer_extension_decoders", false));

        Intent ads = tap(activity, 0, 1);
        assertEquals("https://h/vast", ads.getStringExtra("ad_tag_uri"));
        assertFalse(ads.hasExtra("drm_scheme"));

        // A playlist sample uses its own action and sends its URIs and extensions as parallel
        // arrays.
        Intent list = tap(activity, 0, 2);
        assertEquals("action_view_list", list.getAction());
        assertArrayEquals(new String[] {"https://h/1.mp4", "https://h/2.m3u8"},
                list.getStringArrayExtra("uri_list"));
        // A missing extension stays as a null slot so the two arrays still line up by index.
        assertArrayEquals(new String[] {null, "m3u8"}, list.getStringArrayExtra("extension_list"));
        assertEquals(C.CLEARKEY_UUID.toString(), list.getStringExtra("drm_scheme"));
    }

    @Test
    public void badListShowsToastAndKeepsWhatLoaded() throws Exception {
        String error = "One or more sample lists failed to load";
        // Groups of the same name merge; the group with an unknown DRM scheme and all after it
        // are lost.
        SampleChooserActivity activity = startWithList("[{\"name\":\"A\",\"samples\":[{\"name\":\"a1\",\"uri\":\"u1\"}]},"
                + "{\"name\":\"A\",\"_comment\":\"x\",\"samples\":[{\"name\":\"a2\",\"uri\":\"u2\"}]},"
                + "{\"name\":\"B\",\"samples\":[{\"name\":\"b1\",\"uri\":\"u3\",\"drm_scheme\":\"fairplay\"}]},"
                + "{\"name\":\"C\",\"samples\":[{\"name\":\"c1\",\"uri\":\"u4\"}]}]");
        // The extra _comment key on the second A is accepted. By contrast, an unknown key such as
        // url in the loop below breaks the list.
        assertEquals(List.of("A", "  a1", "  a2"), shownTitles(activity));
        assertEquals(error, ShadowToast.getTextOfLatestToast());

        // DRM on a playlist's child and unknown keys break a list too; so does a missing file.
        File missing = new File(temp.getRoot(), "none.exolist.json");
        // null stands for the missing-file case. Every entry must leave the list empty and show
        // the same toast.
        for (String bad : new String[] {
                "[{\"name\":\"P\",\"samples\":[{\"playlist\":[{\"uri\":\"u\",\"drm_scheme\":\"widevine\"}]}]}]",
                "[{\"name\":\"Q\",\"samples\":[{\"name\":\"q\",\"url\":\"u\"}]}]", null}) {
            // Reset so a toast left by the previous iteration cannot satisfy this iteration's
            // assertion.
            ShadowToast.reset();
            assertEquals(List.of(), shownTitles(bad == null
                    ? start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(missing))) : startWithList(bad)));
            assertEquals(error, ShadowToast.getTextOfLatestToast());
        }
    }
}
