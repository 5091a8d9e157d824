// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.trackselection.DefaultTrackSelector
// with its MappedTrackInfo and SelectionOverride.
package com.google.android.exoplayer2.trackselection;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.TrackGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the per-renderer disabled flags and selection overrides, and the track mapping of the
 * media the player prepared last.
 */
public final class DefaultTrackSelector implements TrackSelector {

    /** The tracks of each renderer and how far each track is supported. */
    public static final class MappedTrackInfo {

        private final TrackGroupArray[] trackGroups;

        MappedTrackInfo(TrackGroupArray[] trackGroups) {
            this.trackGroups = trackGroups;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        /** A track is handled when its sample type is known; the stand-in plays any such type. */
        public int getTrackFormatSupport(int rendererIndex, int groupIndex, int trackIndex) {
            // ExoPlayer asks the renderer's capabilities; here only a non-null sample type counts,
            // e.g. clip.mp4 gives video/mp4 and FORMAT_HANDLED, and a name with no extension gives
            // FORMAT_UNSUPPORTED_TYPE.
            return trackGroups[rendererIndex].get(groupIndex).getFormat(trackIndex).sampleMimeType != null
                    ? RendererCapabilities.FORMAT_HANDLED : RendererCapabilities.FORMAT_UNSUPPORTED_TYPE;
        }

        /**
         * Adaptation needs at least two handled tracks; the player gives all tracks of a group one
         * sample type, so it is then seamless. No track is ever reported as exceeding
         * capabilities, so the flag changes nothing.
         */
        public int getAdaptiveSupport(int rendererIndex, int groupIndex,
                                      boolean includeCapabilitiesExceededTracks) {
            TrackGroup group = trackGroups[rendererIndex].get(groupIndex);
            int handledTrackCount = 0;
            for (int i = 0; i < group.length; i++) {
                if (getTrackFormatSupport(rendererIndex, groupIndex, i)
                        == RendererCapabilities.FORMAT_HANDLED) {
                    handledTrackCount++;
                }
            }
            // Groups built by the player hold one format, so for them this always gives
            // ADAPTIVE_NOT_SUPPORTED.
            return handledTrackCount < 2 ? RendererCapabilities.ADAPTIVE_NOT_SUPPORTED
                    : RendererCapabilities.ADAPTIVE_SEAMLESS;
        }
    }

    /** The tracks chosen in one group, and the factory that adapts between them. */
    public static final class SelectionOverride {

        public final TrackSelection.Factory factory;
        public final int groupIndex;
        public final int[] tracks;
        public final int length;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks;
            this.length = tracks.length;
        }

        public boolean containsTrack(int track) {
            for (int overrideTrack : tracks) {
                if (overrideTrack == track) {
                    return true;
                }
            }
            return false;
        }
    }

    private final SparseBooleanArray rendererDisabledFlags = new SparseBooleanArray();
    private final SparseArray<Map<TrackGroupArray, SelectionOverride>> selectionOverrides =
            new SparseArray<>();
    private MappedTrackInfo currentMappedTrackInfo;

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        // No track selections are built by the stand-in, so the factory is not kept.
    }

    @Override
    public void onTracksAvailable(TrackGroupArray[] rendererTrackGroups) {
        currentMappedTrackInfo = new MappedTrackInfo(rendererTrackGroups);
    }

    /** Null until the player has prepared media. */
    public MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    public boolean getRendererDisabled(int rendererIndex) {
        return rendererDisabledFlags.get(rendererIndex);
    }

    public void setRendererDisabled(int rendererIndex, boolean disabled) {
        // ExoPlayer's selector also reselects tracks for the player at this point; this only
        // records the flag.
        rendererDisabledFlags.put(rendererIndex, disabled);
    }

    /** Overrides are kept per renderer and per TrackGroupArray instance. */
    public void setSelectionOverride(int rendererIndex, TrackGroupArray groups,
                                     SelectionOverride override) {
        Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
        if (overrides == null) {
            overrides = new HashMap<>();
            selectionOverrides.put(rendererIndex, overrides);
        }
        // Stored without any reselection; because TrackGroupArray compares by identity here and
        // each item change builds new arrays, an override set for one item is not found for the
        // next.
        overrides.put(groups, override);
    }

    /** Null when there is none. */
    public SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
        Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
        return overrides != null ? overrides.get(groups) : null;
    }

    public void clearSelectionOverrides(int rendererIndex) {
        selectionOverrides.remove(rendererIndex);
    }
}
