// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.SimpleExoPlayer. Nothing is decoded or
// rendered: it keeps the items, position, duration, play/pause and speed of the media it was given.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SimpleExoPlayer {

    /** Renderer 0 plays video, renderer 1 audio. */
    private static final int RENDERER_COUNT = 2;

    private final Context context;
    private final TrackSelector trackSelector;

    private final List<Uri> uris = new ArrayList<>();
    private long[] durationsMs;
    private int windowIndex;
    private boolean playWhenReady;
    private boolean released;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f, 1f);
    /** The position in the current item at the elapsed-realtime positionUpdateTimeMs. */
    private long positionMs;
    private long positionUpdateTimeMs;

    SimpleExoPlayer(Context context, TrackSelector trackSelector) {
        this.context = context;
        this.trackSelector = trackSelector;
    }

    /** Starts at the beginning of the source's first item. */
    public void prepare(MediaSource mediaSource) {
        uris.clear();
        mediaSource.addUris(uris);
        durationsMs = new long[uris.size()];
        for (int i = 0; i < durationsMs.length; i++) {
            durationsMs[i] = readDurationMs(uris.get(i));
        }
        positionMs = 0;
        positionUpdateTimeMs = SystemClock.elapsedRealtime();
        setWindow(0);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        updatePosition();
        this.playWhenReady = playWhenReady;
    }

    /** Seeks in the current item; the position is clamped to [0, duration]. */
    public void seekTo(long positionMs) {
        updatePosition();
        this.positionMs = clampToDuration(positionMs);
    }

    public long getCurrentPosition() {
        updatePosition();
        return positionMs;
    }

    /** The current item's duration, or C.TIME_UNSET when it is not known. */
    public long getDuration() {
        updatePosition();
        return windowIndex < uris.size() ? durationsMs[windowIndex] : C.TIME_UNSET;
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        updatePosition();
        this.playbackParameters = playbackParameters;
    }

    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    /** The position stops advancing. */
    public void release() {
        updatePosition();
        released = true;
    }

    /**
     * Advances the position by the elapsed time times the speed while playing, moving on to the
     * next item when the current one has ended.
     */
    private void updatePosition() {
        long now = SystemClock.elapsedRealtime();
        if (durationsMs != null && playWhenReady && !released) {
            // Time runs from the wall clock with no wait for buffering, e.g. 500 ms elapsed at
            // speed 2 adds 1000 ms.
            positionMs += (long) ((now - positionUpdateTimeMs) * playbackParameters.speed);
            // Leftover time carries into the next item, e.g. 1200 ms into a 1000 ms item becomes
            // 200 ms into the next; an item of unknown duration never ends here.
            while (windowIndex + 1 < uris.size() && durationsMs[windowIndex] != C.TIME_UNSET
                    && positionMs >= durationsMs[windowIndex]) {
                positionMs -= durationsMs[windowIndex];
                setWindow(windowIndex + 1);
            }
            positionMs = clampToDuration(positionMs);
        }
        positionUpdateTimeMs = now;
    }

    private long clampToDuration(long positionMs) {
        positionMs = Math.max(0, positionMs);
        if (windowIndex < uris.size() && durationsMs[windowIndex] != C.TIME_UNSET) {
            positionMs = Math.min(positionMs, durationsMs[windowIndex]);
        }
        return positionMs;
    }

    /** Makes item index current and hands its tracks to the selector: one group per renderer. */
    private void setWindow(int index) {
        windowIndex = index;
        if (index >= uris.size()) {
            return;
        }
        String mimeType = inferMimeType(uris.get(index));
        TrackGroupArray[] rendererTrackGroups = new TrackGroupArray[RENDERER_COUNT];
        for (int i = 0; i < rendererTrackGroups.length; i++) {
            // Both renderers get one format with the same guessed video/ type, so the audio
            // renderer never sees an audio track, unlike ExoPlayer's extracted tracks.
            Format format = new Format(String.valueOf(i + 1), mimeType, Format.NO_VALUE,
                    Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null);
            rendererTrackGroups[i] = new TrackGroupArray(new TrackGroup(format));
        }
        trackSelector.onTracksAvailable(rendererTrackGroups);
    }

    /** Reads a file or content URI's duration; C.TIME_UNSET when it cannot be read. */
    private long readDurationMs(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme != null && !"file".equals(scheme) && !"content".equals(scheme)) {
            return C.TIME_UNSET;
        }
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(context, uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : C.TIME_UNSET;
        } catch (IOException | RuntimeException e) {
            return C.TIME_UNSET;
        }
    }

    /** "video/<ext>" for a URI naming a file with an extension; null, a type not handled, else. */
    private static String inferMimeType(Uri uri) {
        String name = uri.getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? null : "video/" + name.substring(dot + 1).toLowerCase(Locale.US);
    }
}
