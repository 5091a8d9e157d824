// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.source.ConcatenatingMediaSource.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.util.List;

/** Plays its sources one after another. */
public final class ConcatenatingMediaSource implements MediaSource {

    private final MediaSource[] mediaSources;

    public ConcatenatingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }

    @Override
    public void addUris(List<Uri> uris) {
        for (MediaSource mediaSource : mediaSources) {
            mediaSource.addUris(uris);
        }
    }
}
