// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.trackselection.TrackSelector.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

/** What a player is given to choose its tracks. */
public interface TrackSelector {

    /** Called by the player when prepared media exposes its tracks; index i is renderer i. */
    void onTracksAvailable(TrackGroupArray[] rendererTrackGroups);
}
