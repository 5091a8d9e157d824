// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.trackselection.RandomTrackSelection (its Factory).
package com.google.android.exoplayer2.trackselection;

public final class RandomTrackSelection {

    public static final class Factory implements TrackSelection.Factory {
    }

    private RandomTrackSelection() {}
}
