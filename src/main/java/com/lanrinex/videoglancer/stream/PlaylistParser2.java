/*
 * Downloads a playlist through SegmentDownloader, checks that the bytes look like text and parses
 * them leniently as M3U; read turns any failure into null. parse branches on master versus media
 * playlist. It hands each chosen media playlist to addTracks, which turns the playlist's tracks
 * into indexed PlayerState entries on the StreamInfo.
 */
package com.lanrinex.videoglancer.stream;

import android.net.Uri;

import com.iheartradio.m3u8.Encoding;
import com.iheartradio.m3u8.Format;
import com.iheartradio.m3u8.ParsingMode;
import com.iheartradio.m3u8.data.MediaPlaylist;
import com.iheartradio.m3u8.data.Playlist;
import com.iheartradio.m3u8.data.TrackData;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the HLS playlist at uri. A media playlist gives one StreamInfo (name as given, url the
 * playlist's); a master playlist gives only the first stream from PlaylistParser.parseStreams
 * whose media playlist can be read, with that playlist's segments; later variants are not fetched.
 * Each segment is a PlayerState whose url is the segment's absolute URL. An unreadable or
 * non-playlist URI gives an empty list.
 */
public final class PlaylistParser2 {
    private final Uri uri;
    private final String name;

    public PlaylistParser2(Uri uri, String name) {
        this.uri = uri;
        this.name = name;
    }

    /**
     * Always returns a list, never null, and it holds at most one stream.
     */
    public final List<StreamInfo> parse() {
        List<StreamInfo> streams = new ArrayList<>();
        Playlist playlist = read(uri);
        if (playlist == null) {
            return streams;
        }
        if (playlist.hasMasterPlaylist()) {
            // Variants are tried in the order parseStreams returns them; a variant that is
            // missing, unreadable or itself a master playlist is skipped.
            for (StreamInfo stream : new PlaylistParser().parseStreams(uri, playlist.getMasterPlaylist())) {
                // parseStreams puts the stream's resolved playlist URL in its name.
                Uri streamUri = Uri.parse(stream.getName());
                Playlist media = read(streamUri);
                if (media != null && media.hasMediaPlaylist()) {
                    // The stream's url becomes the variant playlist's address, the same URI its
                    // segment URLs are resolved against below.
                    stream.setUrl(streamUri.toString());
                    addTracks(stream, streamUri, media.getMediaPlaylist());
                    streams.add(stream);
                    break;
                }
            }
        } else if (playlist.hasMediaPlaylist()) {
            StreamInfo stream = new StreamInfo();
            stream.setName(name);
            stream.setUrl(uri.toString());
            addTracks(stream, uri, playlist.getMediaPlaylist());
            streams.add(stream);
        }
        return streams;
    }

    private void addTracks(StreamInfo stream, Uri playlistUri, MediaPlaylist mediaPlaylist) {
        List<TrackData> tracks = mediaPlaylist.getTracks();
        for (int i = 0; i < tracks.size(); i++) {
            PlayerState state = new PlayerState();
            // The index is the track's position in the media playlist, starting at 0, so a
            // two-segment playlist gives indexes 0 and 1.
            state.setIndex(i);
            state.setUrl(UrlUtils.INSTANCE.resolveUrl(playlistUri, tracks.get(i).getUri()));
            stream.getTracks().add(state);
        }
    }

    /**
     * The parsed playlist, or null when the URI cannot be read, is not text or is no playlist.
     */
    private static Playlist read(Uri playlistUri) {
        try {
            byte[] bytes = new SegmentDownloader().downloadBytes(
                    new DownloadSource(new URL(playlistUri.toString())));
            // Rejects binary content before parsing; for example, a link to a .ts segment returns
            // null here, and parse then gives an empty list.
            if (!UrlUtils.INSTANCE.isPlainText(bytes)) {
                return null;
            }
            // Lenient mode lets the parser pass over tags it does not handle instead of failing on
            // them.
            return new com.iheartradio.m3u8.PlaylistParser(new ByteArrayInputStream(bytes),
                    Format.EXT_M3U, Encoding.UTF_8, ParsingMode.LENIENT).parse();
        } catch (Throwable e) {
            // Catching Throwable turns a malformed URL, a download error and a parse error alike
            // into null.
            return null;
        }
    }
}
