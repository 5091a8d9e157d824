// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.util.Assertions.
package com.google.android.exoplayer2.util;

/**
 * Both checks always run here, unlike ExoPlayer's Assertions, which skip them when
 * ExoPlayerLibraryInfo.ASSERTIONS_ENABLED is false.
 */
public final class Assertions {

    private Assertions() {}

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static void checkState(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }
}
