// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.trackselection.TrackSelection.
package com.google.android.exoplayer2.trackselection;

/**
 * ExoPlayer's Factory declares createTrackSelection; here it is empty, so the factories only tag
 * an override.
 */
public interface TrackSelection {

    /** Names how a selection of several tracks adapts; SelectionOverride carries one. */
    interface Factory {
    }
}
