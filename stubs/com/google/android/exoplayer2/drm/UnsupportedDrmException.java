// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.drm.UnsupportedDrmException.
package com.google.android.exoplayer2.drm;

public final class UnsupportedDrmException extends Exception {

    /** The scheme is not supported. */
    public static final int REASON_UNSUPPORTED_SCHEME = 1;

    public UnsupportedDrmException(int reason) {
        // No caller reads the reason, so it is not kept.
    }
}
