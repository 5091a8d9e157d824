// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.trackselection.FixedTrackSelection (its Factory).
package com.google.android.exoplayer2.trackselection;

public final class FixedTrackSelection {

    public static final class Factory implements TrackSelection.Factory {
    }

    private FixedTrackSelection() {}
}
