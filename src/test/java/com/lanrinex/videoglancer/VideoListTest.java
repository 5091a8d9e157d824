/*
 * Runs MainActivity's Videos page under Robolectric over MediaIndex, a ContentProvider registered
 * for the media authority. The test fills it by writing real files in a temporary folder and
 * inserting rows for them. Helpers drain the main looper, lay the RecyclerView out at 480 by 1600
 * so its rows exist, find rows by title, and go through the long press, the edit choices and the
 * rename or delete dialog as a user would. The tests cover listing, sorting and opening folders,
 * the Back-to-exit window, the first-open prompt and refresh, the permission flow, unreadable or
 * vanished files, and rename and delete with their failure toasts.
 */
package com.lanrinex.videoglancer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The Videos page, with rename and delete, over a media index the test fills with files it makes.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    /** A modified time with a part of a second, as files have on a device. */
    private static final long MODIFIED = 1_600_000_000_250L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The Movies folder, made fresh in setUp; other test folders are made as its siblings.
     */
    private File movies;

    /** Stands in for the device's media index: answers queries with the rows inserted. */
    public static class MediaIndex extends ContentProvider {
        /**
         * Rows are kept in insertion order. query ignores the Uri, selection and sort order, so
         * every query gets every row.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the requested columns are filled, by name; a column a row lacks comes back
            // null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // Returns the given Uri, not one naming the new row.
            return uri;
        }

        @Override
        public String getType(Uri uri) { return null; }

        /**
         * delete and update change nothing, so rows stay exactly as inserted whatever the app does
         * to the files.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws IOException {
        // Registered before each test, so MediaStore queries reach a fresh, empty MediaIndex.
        Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
        movies = tmp.newFolder("Movies");
    }

    /**
     * Writes a file of the given size and indexes it (when duration >= 0) as MediaStore would, with
     * the modified time in seconds.
     */
    private File video(File folder, String name, long duration, int size) throws IOException {
        File file = new File(folder, name);
        // mkdirs lets callers name folders that do not exist yet, such as z/apple.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // The index gets the time in whole seconds (lastModified / 1000), while the file keeps its
        // own time.
        file.setLastModified(MODIFIED);
        // A negative duration leaves the file on disk but adds no index row.
        if (duration >= 0) {
            ContentValues row = new ContentValues();
            row.put("_data", file.getPath());
            row.put("_display_name", name);
            row.put("duration", duration);
            row.put("date_modified", file.lastModified() / 1000);
            row.put("_size", size);
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        }
        return file;
    }

    private MainActivity start(boolean granted) {
        if (granted) {
            // Both storage permissions are granted before the activity starts; with false, nothing
            // is granted and the activity asks.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(MainActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static boolean shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static List<View> rows(MainActivity activity) {
        idle();
        RecyclerView list = activity.findViewById(R.id.rv_file_list);
        // The list is measured and laid out at a fixed 480 by 1600, so its rows are bound. Only
        // rows that fit in that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(activity)) {
            titles.add(text(row, R.id.tv_title));
        }
        return titles;
    }

    private static View row(MainActivity activity, String title) {
        for (View row : rows(activity)) {
            if (text(row, R.id.tv_title).equals(title)) {
                return row;
            }
        }
        // Fails with the titles present, so a wrong row name is easy to spot.
        throw new AssertionError("no row " + title + " in " + titles(activity));
    }

    private static void open(MainActivity activity, String folder) {
        row(activity, folder).performClick();
        idle();
    }

    /** Long press on a video, then the edit dialog's item (0 Rename, 1 Delete). */
    private static void edit(MainActivity activity, String title, int item) {
        row(activity, title).performLongClick();
        idle();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert dialog is the long-press choice list.
        shadowOf(choices).clickOnItem(item);
        idle();
    }

    /** Types into the rename dialog and confirms; returns the text it was opened with. */
    private static String rename(MainActivity activity, String title, String typed) {
        edit(activity, title, 0);
        // The rename dialog is a framework DialogFragment whose add may still be pending, so
        // transactions are executed before the lookup by tag.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("rename");
        EditText field = fragment.getDialog().findViewById(R.id.et_text);
        // The prefilled text is captured before typing, so tests can check what the field opened
        // with, e.g. clip for clip.mp4.
        String prefilled = field.getText().toString();
        field.setText(typed);
        ((AlertDialog) fragment.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return prefilled;
    }

    private static void delete(MainActivity activity, String title) {
        edit(activity, title, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Delete asks for confirmation with this message before anything is removed.
        assertEquals("Delete this video from the device?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void foldersOfIndexedVideosSortedWithCountsThenAFolderUpAndBack() throws IOException {
        // clip.mp4 is indexed, while b.MKV and notes.txt exist only on disk. The apple, .hidden
        // and gone folders cover sorting, hidden folders and files deleted after indexing.
        video(movies, "clip.mp4", 125_000L, 2048);
        video(movies, "b.MKV", -1, 10);
        video(movies, "notes.txt", -1, 1);
        // Folders sort by name, not path, and ignoring case.
        video(new File(movies.getParentFile(), "z/apple"), "x.mp4", 1000L, 1);
        video(new File(movies.getParentFile(), ".hidden"), "secret.mp4", 1000L, 1);
        // Indexed, then deleted, so the index holds a row whose file is gone.
        video(new File(movies.getParentFile(), "gone"), "lost.mp4", 1000L, 1).delete();
        MainActivity activity = start(true);

        // .hidden is left out, and gone drops because its only file no longer exists. apple sorts
        // before Movies by folder name, ignoring case, even though its path z/apple would sort
        // last.
        assertEquals(Arrays.asList("apple", "Movies"), titles(activity));
        assertEquals("1 video", text(row(activity, "apple"), R.id.tv_count));
        // Movies counts 2: the indexed clip and the unindexed b.MKV, whose extension is in
        // capitals; notes.txt is not counted.
        assertEquals("2 videos", text(row(activity, "Movies"), R.id.tv_count));
        assertEquals("./", text(activity, R.id.tv_folder_path));
        assertFalse(shown(activity, R.id.iv_return_up_folder));
        assertFalse(shown(activity, R.id.bar_loading_file));

        open(activity, "Movies");
        assertEquals(Arrays.asList("b.MKV", "clip.mp4"), titles(activity));
        View clip = row(activity, "clip.mp4");
        // 125000 ms shows as 2:05, and 2048 bytes as 2.0 KB.
        assertEquals("2:05", text(clip, R.id.tv_duration));
        assertEquals("2.0 KB", text(clip, R.id.tv_size));
        // The date is the file's modified time formatted to the second in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(MODIFIED)), text(clip, R.id.tv_date));
        View unindexed = row(activity, "b.MKV");
        // A file missing from the index has no known duration and shows --:--; its 10 bytes come
        // from the file itself.
        assertEquals("--:--", text(unindexed, R.id.tv_duration));
        assertEquals("10 B", text(unindexed, R.id.tv_size));
        assertEquals("./Movies", text(activity, R.id.tv_folder_path));
        assertTrue(shown(activity, R.id.iv_return_up_folder));

        // The up arrow returns to the folder list, just as Back does below.
        activity.findViewById(R.id.iv_return_up_folder).performClick();
        assertEquals(Arrays.asList("apple", "Movies"), titles(activity));
        assertEquals("./", text(activity, R.id.tv_folder_path));

        open(activity, "Movies");
        activity.onBackPressed();
        assertEquals(Arrays.asList("apple", "Movies"), titles(activity));
        assertFalse(activity.isFinishing());

        // At the top Back asks once; the ask lapses after 2 s; a second press in time exits
        activity.onBackPressed();
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        // 2100 ms passes the 2 s window, so the next Back asks again, which is the second toast.
        // Only a third press within the window finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstOpenPromptOnceAndRefreshFindsNewVideos() throws IOException {
        // Only a file inside a hidden folder is indexed, so nothing is listed once the prompt
        // closes.
        video(new File(movies.getParentFile(), ".thumbs"), "t.mp4", 1000L, 1);
        MainActivity activity = start(true);

        assertTrue(shown(activity, R.id.layout_first_open_prompt));
        activity.findViewById(R.id.btn_first_open_prompt).performClick();
        assertFalse(shown(activity, R.id.layout_first_open_prompt));
        // Only a hidden folder is indexed
        assertTrue(titles(activity).isEmpty());
        assertEquals("No videos found", text(activity, R.id.tv_video_list_prompt));

        video(movies, "clip.mp4", 1000L, 1);
        activity.findViewById(R.id.iv_refresh_file).performClick();
        // Refresh rereads the index and shows Movies at once. The loading bar stays shown until
        // 500 ms of main-looper time have passed.
        assertEquals(Arrays.asList("Movies"), titles(activity));
        assertFalse(shown(activity, R.id.tv_video_list_prompt));
        assertTrue(shown(activity, R.id.bar_loading_file));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(shown(activity, R.id.bar_loading_file));

        // A new activity no longer shows the prompt, so dismissing it lasts beyond the first
        // activity.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertFalse(shown(again, R.id.layout_first_open_prompt));
    }

    @Test
    public void withoutPermissionPromptAndSnackbarAskAgain() throws IOException {
        video(movies, "clip.mp4", 1000L, 1);
        // Without permission, the activity asks as it starts; answerPermission answers with a
        // denial.
        MainActivity activity = start(false);

        answerPermission(activity, false);
        assertEquals("Cannot access videos without storage permission",
                text(activity, R.id.tv_video_list_prompt));
        assertTrue(shown(activity, R.id.tv_video_list_prompt));
        assertFalse(shown(activity, R.id.layout_folder_path));
        // A message with an Allow action stays on screen after the denial.
        assertNotNull(find(activity.getWindow().getDecorView(), "Storage permission is needed to list your videos"));

        find(activity.getWindow().getDecorView(), "Allow").performClick();
        idle();
        // Allow asks again; granting lists Movies and shows the folder path bar.
        answerPermission(activity, true);
        assertEquals(Arrays.asList("Movies"), titles(activity));
        assertFalse(shown(activity, R.id.tv_video_list_prompt));
        assertTrue(shown(activity, R.id.layout_folder_path));
    }

    /** Answers the pending storage permission request as the system's dialog does. */
    private static void answerPermission(MainActivity activity, boolean grant) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Only WRITE_EXTERNAL_STORAGE is requested.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(names));
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        // The answer carries the requested names and one result per name in the PackageManager
        // extras the request itself uses.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
        idle();
    }

    private static View find(View view, String text) {
        // Matches only views actually shown on screen, so hidden views with the same text are
        // skipped. Returns the first match in tree order, or null.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)
                && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void unreadableFilesKeepAnUnknownDurationAndVanishedOnesLeaveTheList() throws IOException {
        video(movies, "a.mp4", 1000L, 1);
        File broken = video(movies, "broken.mp4", -1, 1);
        // broken.mp4 makes the metadata retriever throw, and odd.mp4 reports a non-numeric
        // duration. Neither is indexed, and both must fall back to --:--.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.getPath()),
                new IllegalArgumentException("not a video"));
        File odd = video(movies, "odd.mp4", -1, 1);
        ShadowMediaMetadataRetriever.addMetadata(odd.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "n/a");
        File vanished = video(movies, "z.mp4", -1, 1);
        MainActivity activity = start(true);

        row(activity, "Movies").performClick();
        // Gone after the folder was read, before its rows are laid out
        vanished.delete();
        // Laying the list out binds the rows; by then z.mp4 is gone and must not be listed.
        rows(activity);
        assertEquals(Arrays.asList("a.mp4", "broken.mp4", "odd.mp4"), titles(activity));
        assertEquals("--:--", text(row(activity, "broken.mp4"), R.id.tv_duration));
        assertEquals("--:--", text(row(activity, "odd.mp4"), R.id.tv_duration));
    }

    @Test
    public void renameFromLongPressKeepsTheExtension() throws IOException {
        File clip = video(movies, "clip.mp4", 1000L, 1);
        // Only write permission is granted, and it is enough to list the folder and rename in it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        open(activity, "Movies");

        // The field opens without .mp4, and the typed name gets .mp4 back on the renamed file.
        assertEquals("clip", rename(activity, "clip.mp4", "trip"));
        assertEquals("Video renamed", ShadowToast.getTextOfLatestToast());
        assertFalse(clip.exists());
        assertTrue(new File(movies, "trip.mp4").exists());
        assertEquals(Arrays.asList("trip.mp4"), titles(activity));

        // A rename dialog left open across a rotation has nothing to rename, so it goes.
        edit(activity, "trip.mp4", 0);
        MainActivity rotated = controller.recreate().get();
        idle();
        // Recreating drops the dialog instead of restoring it, and the file keeps its name.
        assertNull(rotated.getFragmentManager().findFragmentByTag("rename"));
        assertTrue(new File(movies, "trip.mp4").exists());
    }

    @Test
    public void renameRefusesEmptyInvalidTakenAndVanishedNames() throws IOException {
        File clip = video(movies, "clip.mp4", 1000L, 1);
        File other = video(movies, "other.mp4", 1000L, 1);
        MainActivity activity = start(true);
        open(activity, "Movies");

        // A blank name, a name with a slash, or another file's name must each toast and leave both
        // files in place.
        String[][] cases = {
                {"   ", "Invalid file name"},
                {"a/b", "Invalid file name"},
                {"other", "A file with this name already exists"},
        };
        for (String[] c : cases) {
            ShadowToast.reset();
            rename(activity, "clip.mp4", c[0]);
            // The typed text is the assertion message, so a failing case names itself.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            assertTrue(clip.exists());
            assertTrue(other.exists());
        }
        assertEquals(Arrays.asList("clip.mp4", "other.mp4"), titles(activity));

        // The file went away after it was listed
        clip.delete();
        // The row still lists clip.mp4 though its file is gone, so the rename fails with its own
        // toast.
        rename(activity, "clip.mp4", "trip");
        assertEquals("Cannot rename the video", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(movies, "trip.mp4").exists());
    }

    @Test
    public void deleteFromLongPressAfterConfirm() throws IOException {
        File clip = video(movies, "clip.mp4", 1000L, 1);
        video(movies, "keep.mp4", 1000L, 1);
        MainActivity activity = start(true);
        open(activity, "Movies");

        delete(activity, "clip.mp4");
        assertEquals("Video deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(clip.exists());
        assertEquals(Arrays.asList("keep.mp4"), titles(activity));
    }

    @Test
    public void deleteReportsVanishedAndUndeletableFiles() throws IOException {
        File clip = video(movies, "clip.mp4", 1000L, 1);
        File keep = video(movies, "keep.mp4", 1000L, 1);
        MainActivity activity = start(true);
        open(activity, "Movies");

        // Removed after listing, so the confirmed delete finds no file.
        clip.delete();
        delete(activity, "clip.mp4");
        assertEquals("Delete failed", ShadowToast.getTextOfLatestToast());

        // Replaced on disk by a folder that is not empty
        keep.delete();
        // With keep as the folder, video() makes a directory at keep's old path holding inner.mp4.
        // Deleting that directory fails and leaves its content.
        video(keep, "inner.mp4", -1, 1);
        delete(activity, "keep.mp4");
        assertEquals("Cannot delete the video", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(keep, "inner.mp4").exists());
    }
}
