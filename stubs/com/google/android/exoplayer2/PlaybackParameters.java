// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.PlaybackParameters.
package com.google.android.exoplayer2;

public final class PlaybackParameters {

    public final float speed;

    /**
     * Accepts zero or negative values here, while ExoPlayer's constructor rejects them with an
     * assertion.
     */
    public PlaybackParameters(float speed, float pitch) {
        // Nothing is rendered, so the pitch is not kept.
        this.speed = speed;
    }
}
