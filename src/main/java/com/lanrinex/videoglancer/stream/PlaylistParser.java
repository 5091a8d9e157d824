/*
 * Turns a parsed HLS master playlist into the app's StreamInfo list. Each entry's URI is resolved
 * against the master playlist's URL through UrlUtils and stored as the name, and the entry's
 * bandwidth is copied alongside. The url field and track list of each StreamInfo stay at their
 * defaults.
 */
package com.lanrinex.videoglancer.stream;

import android.net.Uri;

import com.iheartradio.m3u8.data.IFrameStreamInfo;
import com.iheartradio.m3u8.data.MasterPlaylist;
import com.iheartradio.m3u8.data.PlaylistData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Builds one StreamInfo for each entry of masterPlaylist.getPlaylists(), followed by one for each
 * entry of masterPlaylist.getIFramePlaylists(), keeping list order.
 */
public final class PlaylistParser {
    /**
     * url is the base for relative entry URIs. A master playlist with no entries yields an empty
     * list, never null.
     */
    public final List<StreamInfo> parseStreams(Uri url, MasterPlaylist masterPlaylist) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(masterPlaylist, "masterPlaylist");
        List<StreamInfo> streams = new ArrayList<>();
        // The library returns a raw List, so each element is cast. The not-null checks throw if
        // the library hands back null.
        List playlists = masterPlaylist.getPlaylists();
        Intrinsics.checkExpressionValueIsNotNull(playlists, "masterPlaylist.playlists");
        Iterator iterator = playlists.iterator();

        while (iterator.hasNext()) {
            PlaylistData playlistData = (PlaylistData) iterator.next();
            StreamInfo stream = new StreamInfo();
            String uri = playlistData.getUri();
            Intrinsics.checkExpressionValueIsNotNull(uri, "playlistData.uri");
            // The resolved address goes into name, not url. For example, a base path
            // /a/master.m3u8 with entry low/index.m3u8 gives path /a/low/index.m3u8 on the base's
            // scheme and host. Absolute http, https, file or content URIs pass through unchanged.
            stream.setName(UrlUtils.INSTANCE.resolveUrl(url, uri));
            com.iheartradio.m3u8.data.StreamInfo streamInfo = playlistData.getStreamInfo();
            Intrinsics.checkExpressionValueIsNotNull(streamInfo, "playlistData.streamInfo");
            String audioGroup;
            // A null value becomes "", because setAudioGroup rejects null.
            if ((audioGroup = streamInfo.getAudio()) == null) {
                audioGroup = "";
            }

            stream.setAudioGroup(audioGroup);
            // Copied as is; nothing is sorted, filtered or de-duplicated.
            stream.setBandwidth(streamInfo.getBandwidth());
            streams.add(stream);
        }

        // Entries from this second list get only a name and a bandwidth; their audio group stays "".
        playlists = masterPlaylist.getIFramePlaylists();
        // Throws if the library returns null for this list.
        Intrinsics.checkExpressionValueIsNotNull(playlists, "masterPlaylist.iFramePlaylists");
        iterator = playlists.iterator();

        while (iterator.hasNext()) {
            IFrameStreamInfo iFramePlaylist = (IFrameStreamInfo) iterator.next();
            StreamInfo stream = new StreamInfo();
            String uri = iFramePlaylist.getUri();
            Intrinsics.checkExpressionValueIsNotNull(uri, "iFramePlaylist.uri");
            stream.setName(UrlUtils.INSTANCE.resolveUrl(url, uri));
            stream.setBandwidth(iFramePlaylist.getBandwidth());
            streams.add(stream);
        }

        return streams;
    }
}
