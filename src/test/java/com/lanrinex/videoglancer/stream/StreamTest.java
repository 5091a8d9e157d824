/*
 * Checks the URL, text-sniffing, playlist and download rules under Robolectric, so that
 * android.net.Uri works on the JVM. The rules covered are how relative segment and variant URIs
 * resolve against a playlist URI and how a byte prefix is judged text or binary. They also cover
 * which master-playlist entries become StreamInfo and in what order, that PlaylistParser2 yields
 * nothing for a web page, and that SegmentDownloader returns every byte. Each test builds its own
 * input, either in-memory strings through bytes or files written by write under the
 * TemporaryFolder rule. That folder is created fresh for each test and removed after it, so no
 * test depends on another or on the network.
 */
package com.lanrinex.videoglancer.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.iheartradio.m3u8.Encoding;
import com.iheartradio.m3u8.Format;
import com.iheartradio.m3u8.ParsingMode;
import com.iheartradio.m3u8.data.MasterPlaylist;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The playlist rules the HLS download rests on (UrlUtils, PlaylistParser, PlaylistParser2,
 * SegmentDownloader). Playlists are read from file: URIs.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void resolveUrlJoinsSegmentsToThePlaylistUrl() {
        UrlUtils urls = UrlUtils.INSTANCE;
        Uri playlist = Uri.parse("http://cdn.test/a/b/list.m3u8");
        // A relative name replaces the last path segment: list.m3u8 is dropped and a/b/ is kept.
        assertEquals("http://cdn.test/a/b/seg0.ts", urls.resolveUrl(playlist, "seg0.ts"));
        assertEquals("http://cdn.test/a/b/hi/seg0.ts", urls.resolveUrl(playlist, "hi/seg0.ts"));
        // A leading slash resolves from the host root, so a/b is dropped entirely.
        assertEquals("http://cdn.test/x/seg0.ts", urls.resolveUrl(playlist, "/x/seg0.ts"));
        // An absolute URL comes back unchanged even though its scheme and host differ from the
        // playlist's.
        assertEquals("https://other.test/s.ts", urls.resolveUrl(playlist, "https://other.test/s.ts"));
        // A base ending in a slash counts as a directory, so nothing is dropped before s.ts.
        assertEquals("http://cdn.test/a/s.ts", urls.resolveUrl(Uri.parse("http://cdn.test/a/"), "s.ts"));
        // With the playlist at the root, the segment lands directly under the host.
        assertEquals("http://cdn.test/s.ts",
                urls.resolveUrl(Uri.parse("http://cdn.test/list.m3u8"), "s.ts"));
    }

    @Test
    public void isPlainTextLooksAtTheFirst40Bytes() {
        UrlUtils urls = UrlUtils.INSTANCE;
        assertTrue(urls.isPlainText(bytes("#EXTM3U\r\n#EXT-X-VERSION:3\n")));
        // An empty array counts as text.
        assertTrue(urls.isPlainText(new byte[0]));
        // A transport stream packet starts 0x47 0x40 0x11 0x10.
        assertFalse(urls.isPlainText(new byte[] {0x47, 0x40, 0x11, 0x10, 0, 0x42}));
        // The text fills bytes 0 to 41 and copyOf pads bytes 42 to 59 with zeros; with 0x11 at
        // byte 50, every non-text byte lies past the first 40, so the answer must still be true.
        byte[] textThenBinary = Arrays.copyOf(bytes("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:1"), 60);
        textThenBinary[50] = 0x11;
        assertTrue(urls.isPlainText(textThenBinary));
    }

    @Test
    public void parseStreamsListsVariantsThenIFramePlaylists() throws Exception {
        // The m3u8 library's own parser, in lenient mode, builds a real MasterPlaylist with two
        // variants and one I-frame entry for parseStreams to read.
        MasterPlaylist master = new com.iheartradio.m3u8.PlaylistParser(
                new ByteArrayInputStream(bytes("#EXTM3U\n"
                        + "#EXT-X-STREAM-INF:BANDWIDTH=800000\nhi/media.m3u8\n"
                        + "#EXT-X-I-FRAME-STREAM-INF:BANDWIDTH=90000,URI=\"iframe.m3u8\"\n"
                        + "#EXT-X-STREAM-INF:BANDWIDTH=200000\nhttp://other.test/lo.m3u8\n")),
                Format.EXT_M3U, Encoding.UTF_8, ParsingMode.LENIENT).parse().getMasterPlaylist();

        List<StreamInfo> streams = new PlaylistParser()
                .parseStreams(Uri.parse("http://cdn.test/v/master.m3u8"), master);

        List<String> names = new ArrayList<>();
        List<Integer> bandwidths = new ArrayList<>();
        for (StreamInfo stream : streams) {
            names.add(stream.getName());
            bandwidths.add(stream.getBandwidth());
        }
        // Variants come first in file order (800000, then 200000) and the I-frame playlist comes
        // last, though it sits between them in the text. Relative URIs resolve against
        // master.m3u8's folder v/, and the absolute one is kept as written.
        assertEquals(Arrays.asList("http://cdn.test/v/hi/media.m3u8", "http://other.test/lo.m3u8",
                "http://cdn.test/v/iframe.m3u8"), names);
        assertEquals(Arrays.asList(800000, 200000, 90000), bandwidths);
    }

    /** Master, media, missing and binary playlists are read in DownloadM3u8ServiceTest. */
    @Test
    public void playlistParser2GivesNothingForAWebPage() throws Exception {
        File page = write("page.html", bytes("<html><body>no playlist</body></html>\n"));
        // The page is read through a file: URI and must give an empty list rather than throw.
        assertTrue(new PlaylistParser2(Uri.fromFile(page), "").parse().isEmpty());
    }

    @Test
    public void segmentDownloaderReadsTheWholeResponse() throws Throwable {
        byte[] data = new byte[20000];
        // The values i * 31 wrap as bytes and vary from byte to byte, so a lost or repeated chunk
        // changes the array; byte 1 is 31, and byte 9 is 279 - 256 = 23.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31);
        File segment = write("seg.ts", data);
        File empty = write("empty.ts", new byte[0]);
        SegmentDownloader downloader = new SegmentDownloader();
        assertArrayEquals(data, downloader.downloadBytes(new DownloadSource(segment.toURI().toURL())));
        // A zero-length file must give an empty array, not null or an exception.
        assertEquals(0, downloader.downloadBytes(new DownloadSource(empty.toURI().toURL())).length);
    }

    /**
     * Makes any missing parent folders first, so a path with subfolders also works; Files.write
     * replaces a file that already exists.
     */
    private File write(String path, byte[] content) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    /**
     * UTF-8 every time, so the bytes do not depend on the platform's default charset.
     */
    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
