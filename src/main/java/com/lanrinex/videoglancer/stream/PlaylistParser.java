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
    public final List<StreamInfo> parseStreams(Uri url, MasterPlaylist masterPlaylist) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(masterPlaylist, "masterPlaylist");
        List<StreamInfo> streams = new ArrayList<>();
        List playlists = masterPlaylist.getPlaylists();
        Intrinsics.checkExpressionValueIsNotNull(playlists, "masterPlaylist.playlists");
        Iterator iterator = playlists.iterator();

        while (iterator.hasNext()) {
            PlaylistData it = (PlaylistData) iterator.next();
            StreamInfo stream = new StreamInfo();
            UrlUtils urlUtils = UrlUtils.INSTANCE;
            Intrinsics.checkExpressionValueIsNotNull(it, "it");
            String uri = it.getUri();
            Intrinsics.checkExpressionValueIsNotNull(uri, "it.uri");
            stream.setName(urlUtils.resolveUrl(url, uri));
            com.iheartradio.m3u8.data.StreamInfo streamInfo = it.getStreamInfo();
            Intrinsics.checkExpressionValueIsNotNull(streamInfo, "it.streamInfo");
            String thumbnailUrl;
            // A null value becomes "", because setThumbnailUrl rejects null.
            if ((thumbnailUrl = streamInfo.getAudio()) == null) {
                thumbnailUrl = "";
            }

            stream.setThumbnailUrl(thumbnailUrl);
            streamInfo = it.getStreamInfo();
            Intrinsics.checkExpressionValueIsNotNull(streamInfo, "it.streamInfo");
            stream.setDuration(streamInfo.getBandwidth());
            streams.add(stream);
        }

        // Entries from this second list get only a name and a duration; their thumbnail stays "".
        playlists = masterPlaylist.getIFramePlaylists();
        Intrinsics.checkExpressionValueIsNotNull(playlists, "masterPlaylist.iFramePlaylists");
        iterator = playlists.iterator();

        while (iterator.hasNext()) {
            IFrameStreamInfo iFramePlaylist = (IFrameStreamInfo) iterator.next();
            StreamInfo stream = new StreamInfo();
            UrlUtils urlUtils = UrlUtils.INSTANCE;
            Intrinsics.checkExpressionValueIsNotNull(iFramePlaylist, "it");
            String uri = iFramePlaylist.getUri();
            Intrinsics.checkExpressionValueIsNotNull(uri, "it.uri");
            stream.setName(urlUtils.resolveUrl(url, uri));
            stream.setDuration(iFramePlaylist.getBandwidth());
            streams.add(stream);
        }

        // Empty when both lists are empty, never null.
        return streams;
    }
}
