// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection (its Factory).
package com.google.android.exoplayer2.trackselection;

public final class AdaptiveTrackSelection {

    public static final class Factory implements TrackSelection.Factory {
    }

    private AdaptiveTrackSelection() {}
}
