package com.lanrinex.videoglancer.stream;

import android.net.Uri;

import com.c.a.a.l;
import com.c.a.a.p;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Builds one StreamInfo for each entry of masterPlaylist.a(), followed by one for each entry of
 * masterPlaylist.b(), keeping list order.
 */
public final class PlaylistParser {
    public final List<StreamInfo> parseStreams(Uri url, com.c.a.a.g masterPlaylist) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(masterPlaylist, "masterPlaylist");
        List<StreamInfo> streams = new ArrayList<>();
        List playlists = masterPlaylist.a();
        Intrinsics.checkExpressionValueIsNotNull(playlists, "masterPlaylist.playlists");
        Iterator iterator = playlists.iterator();

        while (iterator.hasNext()) {
            l it = (l) iterator.next();
            StreamInfo stream = new StreamInfo();
            UrlUtils urlUtils = UrlUtils.INSTANCE;
            Intrinsics.checkExpressionValueIsNotNull(it, "it");
            String uri = it.a();
            Intrinsics.checkExpressionValueIsNotNull(uri, "it.uri");
            stream.setName(urlUtils.resolveUrl(url, uri));
            p streamInfo = it.c();
            Intrinsics.checkExpressionValueIsNotNull(streamInfo, "it.streamInfo");
            String thumbnailUrl;
            // A null value becomes "", because setThumbnailUrl rejects null.
            if ((thumbnailUrl = streamInfo.c()) == null) {
                thumbnailUrl = "";
            }

            stream.setThumbnailUrl(thumbnailUrl);
            streamInfo = it.c();
            Intrinsics.checkExpressionValueIsNotNull(streamInfo, "it.streamInfo");
            stream.setDuration(streamInfo.a());
            streams.add(stream);
        }

        // Entries from this second list get only a name and a duration; their thumbnail stays "".
        playlists = masterPlaylist.b();
        Intrinsics.checkExpressionValueIsNotNull(playlists, "masterPlaylist.iFramePlaylists");
        iterator = playlists.iterator();

        while (iterator.hasNext()) {
            com.c.a.a.e_2 iFramePlaylist = (com.c.a.a.e_2) iterator.next();
            StreamInfo stream = new StreamInfo();
            UrlUtils urlUtils = UrlUtils.INSTANCE;
            Intrinsics.checkExpressionValueIsNotNull(iFramePlaylist, "it");
            String uri = iFramePlaylist.c();
            Intrinsics.checkExpressionValueIsNotNull(uri, "it.uri");
            stream.setName(urlUtils.resolveUrl(url, uri));
            stream.setDuration(iFramePlaylist.a());
            streams.add(stream);
        }

        // Empty when both lists are empty, never null.
        return streams;
    }
}
