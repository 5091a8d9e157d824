/*
 * Runs DownloadM3u8Service under Robolectric against real HLS files. makeStream builds them once
 * with ffmpeg, and each test serves them from a loopback HttpServer whose /hold/ paths stall
 * segment requests until the hold latch opens. setUp points the save directory at a fresh folder,
 * starts MainActivity and records every state broadcast in order, so tests can compare the full
 * sequence. Tests drive the service directly through startDownload and tapAction, and read its
 * ongoing notification (12321) and its result notification (22134).
 */
package com.lanrinex.videoglancer;

import static com.lanrinex.videoglancer.MarksTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The HLS download service, fed with a stream ffmpeg makes and a loopback server serves;
 * MainActivity receives its states as it does once WebVideoFragment starts a download.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadM3u8ServiceTest {

    /**
     * Class-wide, so the ffmpeg output is made once and shared by all tests.
     */
    @ClassRule
    public static TemporaryFolder mediaFolder = new TemporaryFolder();
    /**
     * Fresh for each test, so counts of saved files start from zero.
     */
    @Rule
    public TemporaryFolder saveFolder = new TemporaryFolder();

    private static File media;
    private HttpServer server;
    /**
     * A pool rather than a single thread lets a held segment request wait without blocking
     * playlist requests or the test's later downloads.
     */
    private final ExecutorService serverThreads = Executors.newCachedThreadPool();
    private String base;
    /** Segments under /hold/ are served only once this opens. */
    private final CountDownLatch hold = new CountDownLatch(1);
    private Application app;
    private ActivityController<MainActivity> activityController;
    private MainActivity activity;
    /**
     * Every service a test builds, so tearDown can destroy each one.
     */
    private final List<ServiceController<DownloadM3u8Service>> services = new ArrayList<>();
    private final List<String> states = new ArrayList<>();
    /**
     * Appends each state string in the order the service broadcasts it.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            states.add(intent.getStringExtra("extra_download_state"));
        }
    };

    /** Two one-second segments (video and AAC audio); a master playlist, first variant missing. */
    @BeforeClass
    public static void makeStream() throws Exception {
        media = mediaFolder.getRoot();
        // A test pattern and a sine tone, each two seconds long. -g 10 at 10 fps puts a keyframe
        // every second, so -hls_time 1 can cut two one-second segments, which are listed in
        // out.m3u8.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y",
                "-f", "lavfi", "-i", "testsrc=duration=2:size=64x48:rate=10",
                "-f", "lavfi", "-i", "sine=duration=2", "-shortest", "-g", "10", "-c:a", "aac",
                "-f", "hls", "-hls_time", "1", "-hls_playlist_type", "vod", "out.m3u8")
                .directory(media).redirectErrorStream(true).start();
        // Setup fails if ffmpeg runs past a minute or exits non-zero.
        assertTrue(ffmpeg.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, ffmpeg.exitValue());
        // The first variant answers 404, so a download must fall through to out.m3u8; the third
        // variant names the same file by an absolute path.
        Files.write(new File(media, "master.m3u8").toPath(), ("#EXTM3U\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=300000\nmissing.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=200000\nout.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=100000\n/out.m3u8\n")
                .getBytes(StandardCharsets.UTF_8));
        // The first segment exists and the second answers 404, so the download fails partway
        // through.
        Files.write(new File(media, "broken.m3u8").toPath(),
                "#EXTM3U\n#EXTINF:1,\nout0.ts\n#EXTINF:1,\nmissing.ts\n#EXT-X-ENDLIST\n"
                        .getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and the server is bound to loopback only.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(serverThreads);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/hold/")) {
                // The prefix is dropped so /hold/ URLs serve the same files; only .ts requests
                // wait, so the playlist itself loads at once.
                path = path.substring("/hold".length());
                try {
                    // Waits at most 20 seconds, then serves the segment anyway, whether or not
                    // hold opened.
                    if (path.endsWith(".ts")) hold.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // The handler may only throw IOException, so the interrupt is wrapped in one.
                    throw new IOException(e);
                }
            }
            // new File keeps a leading slash inside media, so /out.m3u8 maps to the file in the
            // media folder.
            File file = new File(media, path);
            if (!file.isFile()) {
                // Length -1 sends the headers with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        // Uses the loopback address the server is bound to.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

        app = RuntimeEnvironment.getApplication();
        AppPrefs.setSaveDirectory(app, saveFolder.getRoot().getAbsolutePath());
        // setup takes the activity through create, start and resume, as a real launch would.
        activityController = Robolectric.buildActivity(MainActivity.class).setup();
        activity = activityController.get();
        // WebVideoFragment registers this just before it starts the service.
        activity.registerDownloadReceiver();
        LocalBroadcastManager.getInstance(app).registerReceiver(stateReceiver,
                new IntentFilter("intent_action_service_download_state"));
    }

    /** LocalBroadcastManager outlives the test, so its receivers are taken off here. */
    @After
    public void tearDown() {
        // Services are destroyed first, then the activity. Opening hold frees any handler still
        // waiting before the server and its threads stop.
        for (ServiceController<DownloadM3u8Service> service : services) service.destroy();
        activityController.destroy();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(stateReceiver);
        hold.countDown();
        server.stop(0);
        serverThreads.shutdownNow();
    }

    @Test
    public void downloadsStreamIntoSaveDirectory() throws Exception {
        startDownload(base + "out.m3u8", "clip");
        // A full minute, because the service also converts the segments into one mp4.
        waitUntil(() -> ShadowToast.showedToast("Download completed"), 60_000);

        File video = new File(saveFolder.getRoot(), "clip.mp4");
        assertTrue(video.length() > 0);
        // The ffprobe duration must be within half a second of the two-second source.
        assertEquals(2.0, duration(video), 0.5);
        // "downloading" appears twice for this two-segment stream, with no pause, cancel or error
        // state in between.
        assertEquals(Arrays.asList("loading", "downloading", "downloading", "converting",
                "complete"), states);
        // The working folder under filesDir is emptied once the mp4 is written.
        assertEquals(0, new File(app.getFilesDir(), "temp").list().length);
        assertFalse(activity.isDownloading());
        // 22134 holds the result, while the progress sits under 12321.
        assertEquals("Saved to " + video.getPath(), text(notification(22134)));
        // The last broadcast sent asks the media scanner to index the saved file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(
                shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(video), scan.getData());
    }

    @Test
    public void notificationPausesResumesAndCancels_oneDownloadAtATime() throws Exception {
        // Segments are held, so the download stays at 0 of 2 parts while the notification is
        // checked.
        DownloadM3u8Service service = startDownload(base + "hold/out.m3u8", "held");
        waitUntil(() -> states.contains("downloading"));
        assertTrue(activity.isDownloading());
        assertEquals(Arrays.asList("Pause", "Cancel"), actions(notification(12321)));
        assertEquals("Downloaded 0 of 2 parts", text(notification(12321)));

        // A second start, with start id 2, is refused with a toast while a download runs, and it
        // adds no state.
        service.onStartCommand(new Intent(app, DownloadM3u8Service.class)
                .putExtra("extra_url", base + "out.m3u8"), 0, 2);
        assertEquals("Only one download at a time", ShadowToast.getTextOfLatestToast());

        // Each tap swaps the first action between Pause and Resume and changes the text; Cancel
        // ends with a toast and an emptied working folder.
        tapAction(service, "Pause");
        assertEquals("Paused", text(notification(12321)));
        assertEquals(Arrays.asList("Resume", "Cancel"), actions(notification(12321)));
        tapAction(service, "Resume");
        assertEquals("Downloaded 0 of 2 parts", text(notification(12321)));
        assertEquals(Arrays.asList("Pause", "Cancel"), actions(notification(12321)));
        tapAction(service, "Cancel");
        waitUntil(() -> ShadowToast.showedToast("Download cancelled"));
        assertEquals("Cancelled", text(notification(12321)));
        assertEquals(0, new File(app.getFilesDir(), "temp").list().length);
        assertFalse(activity.isDownloading());

        // Releasing the held segments after the cancel, then waiting and idling the main looper,
        // checks that late segment replies add no state and save no file.
        hold.countDown();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loading", "downloading", "pause", "resume", "cancel"), states);
        assertEquals(0, saveFolder.getRoot().list().length);
    }

    @Test
    public void takenNameGetsSuffix_masterPlaylistSavesOneVariant() throws Exception {
        // An empty file takes my_clip.mp4 first; the name "my clip" is expected to map to that
        // file name, with the space as an underscore.
        File taken = saveFolder.newFile("my_clip.mp4");
        startDownload(base + "master.m3u8", "my clip");
        waitUntil(() -> ShadowToast.showedToast("Download completed"), 60_000);

        // The existing file stays empty, so it was not overwritten.
        assertEquals(0, taken.length());
        File[] saved = saveFolder.getRoot().listFiles((dir, name) -> !name.equals("my_clip.mp4"));
        assertEquals(1, saved.length);
        // One or more _digit suffixes are allowed, such as my_clip_1.mp4.
        assertTrue(saved[0].getName().matches("my_clip(_\\d)+\\.mp4"));
        // Two seconds shows that one full variant was saved even though the first one was missing.
        assertEquals(2.0, duration(saved[0]), 0.5);
    }

    @Test
    public void downloadAcceptedAfterCompleteStartsAfreshAndIsNotStoppedByTheEarlierOne()
            throws Exception {
        // The first download completes quickly because nothing is held.
        DownloadM3u8Service service = startDownload(base + "out.m3u8", "first");
        waitUntil(() -> states.contains("complete"), 60_000);
        // Cleared so the list below holds only the second download's states.
        states.clear();
        // Within the 4 s before the first download's stop.
        service.onStartCommand(new Intent(app, DownloadM3u8Service.class)
                .putExtra("extra_url", base + "hold/out.m3u8").putExtra("extra_file_name", "second"), 0, 2);
        // Held segments keep the second download running past the first one's scheduled stop.
        waitUntil(() -> states.contains("downloading"));
        assertEquals("Downloaded 0 of 2 parts", text(notification(12321)));
        // Advancing the main looper five seconds runs past the 4 s delay, yet the service must
        // still be running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(shadowOf(service).isStoppedBySelf());

        // Releases the segments so the second download can complete with the normal state
        // sequence.
        hold.countDown();
        waitUntil(() -> states.contains("complete"), 60_000);
        assertEquals(Arrays.asList("loading", "downloading", "downloading", "converting",
                "complete"), states);
        assertEquals(2.0, duration(new File(saveFolder.getRoot(), "second.mp4")), 0.5);
    }

    @Test
    public void badLinksAndFailedSegments() throws Exception {
        // No such playlist, and a link to a segment instead of a playlist.
        for (String url : new String[] {base + "nothing.m3u8", base + "out0.ts"}) {
            // Both a 404 and a binary .ts link report error_link, with the same toast and a failed
            // result notification.
            startDownload(url, "bad");
            waitUntil(() -> states.contains("error_link"));
            assertEquals("Cannot read this playlist", ShadowToast.getTextOfLatestToast());
            assertEquals("Download failed", text(notification(22134)));
            states.clear();
        }
        // Here the playlist reads, but its second segment is 404, which gives the plain error
        // state and leaves nothing saved.
        startDownload(base + "broken.m3u8", "broken");
        waitUntil(() -> states.contains("error"));
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, saveFolder.getRoot().list().length);
    }

    /** Starts the service with the extras WebVideoFragment.startM3u8Service puts in. */
    private DownloadM3u8Service startDownload(String url, String name) {
        // Start id 1 marks this as the first command of the built service.
        Intent intent = new Intent(app, DownloadM3u8Service.class)
                .putExtra("extra_url", url).putExtra("extra_file_name", name);
        services.add(Robolectric.buildService(DownloadM3u8Service.class, intent).create());
        return services.get(services.size() - 1).startCommand(0, 1).get();
    }

    /** Sends the notification action's PendingIntent and hands the started intent to the service. */
    private void tapAction(DownloadM3u8Service service, String title) throws Exception {
        // Robolectric records the service intent that the PendingIntent starts. That intent is
        // then handed to onStartCommand by hand, with start id 3, and the main looper is run until
        // idle.
        for (Notification.Action action : notification(12321).actions) {
            if (action.title.toString().equals(title)) action.actionIntent.send();
        }
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification(int id) {
        // Returns the notification posted under that id, or null if none was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(id);
    }

    private static String text(Notification notification) {
        // String.valueOf turns a missing text into the string null, so an assertion on it fails
        // with a readable message.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static List<String> actions(Notification notification) {
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : notification.actions) titles.add(action.title.toString());
        return titles;
    }

    private static double duration(File video) throws Exception {
        // csv=p=0 prints the bare duration in seconds. The output is read before waitFor, so a
        // full pipe cannot stall ffprobe.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "format=duration", "-of", "csv=p=0", video.getPath()).start();
        String out = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(probe.waitFor(20, TimeUnit.SECONDS));
        return Double.parseDouble(out.trim());
    }
}
