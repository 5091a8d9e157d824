/*
 * Holds the video extension list used by both folder scans and link checks, plus time and size
 * formatting, connectivity checks, banner loading and recursive deletion. Utils calls
 * getMediaTypeFromPath, getConnectedNetwork and VIDEO_EXTENSIONS, so changes here reach both
 * classes.
 */
package com.lanrinex.videoglancer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Formatting, media type and ad helpers shared by the lists and the player.
 */
public final class VideoUtils {

    /**
     * Video file extensions, for the folder lists and for links (Utils.checkIfStreamableByExt).
     * No "ts": pages load HLS segments as .ts resources.
     */
    static final List<String> VIDEO_EXTENSIONS = Arrays.asList(
            "mp4", "m4v", "mkv", "webm", "avi", "mov", "3gp", "flv", "wmv", "mpg", "mpeg");

    private VideoUtils() {
    }

    /**
     * Milliseconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(long durationMs) {
        // Integer division drops the milliseconds. Example: 59999 ms is 59 s, which gives "0:59".
        return formatTime(durationMs / 1000);
    }

    /**
     * Seconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatTime(long seconds) {
        // Example: 3725 s is 1 h, 2 min and 5 s, which gives "1:02:05", and 125 s gives "2:05".
        // There is no day unit, so 90000 s gives "25:00:00".
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /**
     * Bytes as B, KB, MB or GB with one decimal above bytes.
     */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            // Example: 1023 gives "1023 B".
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes / 1024.0;
        int unit = 0;
        // Division stops at TB. Example: 1536 gives "1.5 KB", and 5368709120 gives "5.0 GB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /**
     * 1 for a folder, 2 for a video file, 0 for anything else.
     */
    public static int getMediaType(File file) {
        // Directories are checked first, so a folder named "x.mp4" still counts as a folder.
        if (file.isDirectory()) {
            return 1;
        }
        return getMediaTypeFromPath(file.getName());
    }

    /**
     * 2 when the name ends in a video extension (any case), else 0.
     */
    public static int getMediaTypeFromPath(String path) {
        // Example: "Clip.MP4" gives "mp4", so the result is 2, while "clip" gives "", so the
        // result is 0.
        return VIDEO_EXTENSIONS.contains(Utils.getExtension(path).toLowerCase(Locale.US)) ? 2 : 0;
    }

    /**
     * The active network when it is connected, else null.
     */
    static NetworkInfo getConnectedNetwork(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that is still connecting is not connected, so null comes back for it.
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isNetworkAvailable(Context context) {
        return getConnectedNetwork(context) != null;
    }

    /**
     * Hides the ad layout when hide is true, else shows it and loads the banner. Callers may pass
     * null views before their layout exists; nothing is done then.
     */
    public static void loadBannerAd(boolean hide, AdView adView, LinearLayout layout) {
        if (adView == null || layout == null) {
            return;
        }
        if (hide) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Deletes everything inside the directory, subfolders included, and keeps the directory.
     */
    public static void deleteFilesInDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // A subfolder's contents go first, because File.delete does not remove a non-empty
                // directory.
                deleteFilesInDirectory(file);
            }
            file.delete();
        }
    }
}
