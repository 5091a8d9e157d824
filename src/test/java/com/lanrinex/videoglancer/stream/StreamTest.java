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
 * J17: the playlist rules the HLS download rests on (UrlUtils, PlaylistParser, PlaylistParser2,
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
        assertEquals("http://cdn.test/a/b/seg0.ts", urls.resolveUrl(playlist, "seg0.ts"));
        assertEquals("http://cdn.test/a/b/hi/seg0.ts", urls.resolveUrl(playlist, "hi/seg0.ts"));
        assertEquals("http://cdn.test/x/seg0.ts", urls.resolveUrl(playlist, "/x/seg0.ts"));
        assertEquals("https://other.test/s.ts", urls.resolveUrl(playlist, "https://other.test/s.ts"));
        assertEquals("http://cdn.test/a/s.ts", urls.resolveUrl(Uri.parse("http://cdn.test/a/"), "s.ts"));
        assertEquals("http://cdn.test/s.ts",
                urls.resolveUrl(Uri.parse("http://cdn.test/list.m3u8"), "s.ts"));
    }

    @Test
    public void isPlainTextLooksAtTheFirst40Bytes() {
        UrlUtils urls = UrlUtils.INSTANCE;
        assertTrue(urls.isPlainText(bytes("#EXTM3U\r\n#EXT-X-VERSION:3\n")));
        assertTrue(urls.isPlainText(new byte[0]));
        // A transport stream packet starts 0x47 0x40 0x11 0x10.
        assertFalse(urls.isPlainText(new byte[] {0x47, 0x40, 0x11, 0x10, 0, 0x42}));
        byte[] textThenBinary = Arrays.copyOf(bytes("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:1"), 60);
        textThenBinary[50] = 0x11;
        assertTrue(urls.isPlainText(textThenBinary));
    }

    @Test
    public void parseStreamsListsVariantsThenIFramePlaylists() throws Exception {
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
            bandwidths.add(stream.getDuration());
        }
        assertEquals(Arrays.asList("http://cdn.test/v/hi/media.m3u8", "http://other.test/lo.m3u8",
                "http://cdn.test/v/iframe.m3u8"), names);
        assertEquals(Arrays.asList(800000, 200000, 90000), bandwidths);
    }

    @Test
    public void playlistParser2ReadsMasterAndMediaPlaylists() throws Exception {
        String media = "#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXTINF:1,\ns0.ts\n#EXTINF:1,\n/abs/s1.ts\n"
                + "#EXTINF:1,\nhttp://cdn.test/s2.ts\n#EXT-X-ENDLIST\n";
        write("hi/media.m3u8", bytes(media));
        write("master.m3u8", bytes("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nhi/media.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=200000\nmissing.m3u8\n"));
        String dir = Uri.fromFile(folder.getRoot()).toString();
        List<String> segments = Arrays.asList(dir + "/hi/s0.ts", "file:///abs/s1.ts",
                "http://cdn.test/s2.ts");

        // Master: one stream per readable variant, its url the variant's playlist.
        List<StreamInfo> streams = new PlaylistParser2(Uri.parse(dir + "/master.m3u8"), "").parse();
        assertEquals(1, streams.size());
        assertEquals(dir + "/hi/media.m3u8", streams.get(0).getUrl());
        assertEquals(segments, titles(streams.get(0)));

        // Media: one stream with the given name.
        streams = new PlaylistParser2(Uri.parse(dir + "/hi/media.m3u8"), "clip").parse();
        assertEquals(1, streams.size());
        assertEquals("clip", streams.get(0).getName());
        assertEquals(dir + "/hi/media.m3u8", streams.get(0).getUrl());
        assertEquals(segments, titles(streams.get(0)));

        // Missing, binary and non-playlist text give nothing.
        write("seg.ts", new byte[] {0x47, 0x40, 0x11, 0x10, 0, 0x42});
        write("page.html", bytes("<html><body>no playlist</body></html>\n"));
        for (String name : new String[] {"none.m3u8", "seg.ts", "page.html"}) {
            assertTrue(name, new PlaylistParser2(Uri.parse(dir + "/" + name), "").parse().isEmpty());
        }
    }

    @Test
    public void segmentDownloaderReadsTheWholeResponse() throws Throwable {
        byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31);
        File segment = write("seg.ts", data);
        File empty = write("empty.ts", new byte[0]);
        SegmentDownloader downloader = new SegmentDownloader();
        assertArrayEquals(data, downloader.downloadBytes(new DownloadSource(segment.toURI().toURL())));
        assertEquals(0, downloader.downloadBytes(new DownloadSource(empty.toURI().toURL())).length);
    }

    private File write(String path, byte[] content) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static List<String> titles(StreamInfo stream) {
        List<String> titles = new ArrayList<>();
        for (PlayerState track : stream.getTracks()) titles.add(track.getTitle());
        return titles;
    }
}
