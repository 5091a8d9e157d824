/*
 * Two stateless static helpers. One turns a DRM name from a sample list into the scheme UUID that
 * ExoPlayer expects. The other builds a readable label for a track from its Format.
 */
package com.lanrinex.videoglancer;

import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * DRM scheme lookup for sample lists and track names for the track selection dialog.
 */
public final class DrmUtil {

    private DrmUtil() {
    }

    /**
     * "widevine", "playready" or "clearkey" in any case, or a UUID string. Anything else throws
     * UnsupportedDrmException with REASON_UNSUPPORTED_SCHEME.
     */
    public static UUID getDrmUuid(String typeString) throws UnsupportedDrmException {
        // Locale.US keeps lower-casing stable whatever the device locale is, so a name such as
        // "WIDEVINE" still matches.
        switch (typeString.toLowerCase(Locale.US)) {
            case "widevine":
                return C.WIDEVINE_UUID;
            case "playready":
                return C.PLAYREADY_UUID;
            case "clearkey":
                return C.CLEARKEY_UUID;
            default:
                try {
                    // The string as given is parsed, not the lower-cased copy, and a string that
                    // is not five hyphen-separated hex groups lands in the catch below.
                    return UUID.fromString(typeString);
                } catch (IllegalArgumentException e) {
                    throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
                }
        }
    }

    /**
     * Joins the known parts of the format: resolution, audio channels and rate, language, bitrate
     * and id, e.g. "1280x720, 2.50 Mbit, 1". "unknown" when none is known.
     */
    public static String buildTrackName(Format format) {
        List<String> parts = new ArrayList<>();
        // Format.NO_VALUE marks an unknown field. Both values must be known, so a track with only
        // a width gets no size part.
        if (format.width != Format.NO_VALUE && format.height != Format.NO_VALUE) {
            parts.add(format.width + "x" + format.height);
        }
        if (format.channelCount != Format.NO_VALUE && format.sampleRate != Format.NO_VALUE) {
            parts.add(format.channelCount + "ch, " + format.sampleRate + "Hz");
        }
        // "und" is the code for an undetermined language, so it is dropped the same way as a
        // missing one.
        if (format.language != null && !"und".equals(format.language)) {
            parts.add(format.language);
        }
        if (format.bitrate != Format.NO_VALUE) {
            // Example: a bitrate of 2500000 gives "2.50 Mbit". Locale.US keeps the dot as the
            // decimal separator.
            parts.add(String.format(Locale.US, "%.2f Mbit", format.bitrate / 1000000f));
        }
        if (format.id != null) {
            parts.add(format.id);
        }
        // Example: a 2-channel 44100 Hz track in "en" with no bitrate and id "3" gives "2ch,
        // 44100Hz, en, 3".
        return parts.isEmpty() ? "unknown" : TextUtils.join(", ", parts);
    }
}
