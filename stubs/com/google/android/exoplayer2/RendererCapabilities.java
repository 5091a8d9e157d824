// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.RendererCapabilities (support constants).
package com.google.android.exoplayer2;

/**
 * Holds only the support constants, with ExoPlayer's values; the interface's capability methods
 * are left out.
 */
public interface RendererCapabilities {

    int FORMAT_HANDLED = 4;
    int FORMAT_UNSUPPORTED_TYPE = 1;

    int ADAPTIVE_SEAMLESS = 16;
    int ADAPTIVE_NOT_SUPPORTED = 0;
}
