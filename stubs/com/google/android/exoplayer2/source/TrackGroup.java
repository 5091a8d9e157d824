// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.source.TrackGroup.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

/** Formats of the same content, of which one plays at a time. */
public final class TrackGroup {

    public final int length;

    private final Format[] formats;

    public TrackGroup(Format... formats) {
        this.formats = formats;
        this.length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
