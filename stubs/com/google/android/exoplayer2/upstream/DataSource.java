// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.upstream.DataSource.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

/**
 * Omits getUri, and its Factory has no createDataSource, unlike ExoPlayer's.
 */
public interface DataSource {

    /** Makes new sources, e.g. one per media item. */
    interface Factory {
    }

    /** Opens the source for the spec; returns its length in bytes, or -1 if unknown. */
    long open(DataSpec dataSpec) throws IOException;

    /** Reads up to readLength bytes; returns -1 at the end of the data. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
