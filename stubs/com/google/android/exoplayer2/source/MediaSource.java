// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.source.MediaSource.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.util.List;

public interface MediaSource {

    /** Adds the URIs of the media this source plays, in play order (the stand-in player reads them). */
    void addUris(List<Uri> uris);
}
