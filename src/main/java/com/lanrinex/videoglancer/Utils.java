/*
 * Stateless static helpers used across screens. The video extension list and the connectivity
 * query live in VideoUtils, and the file, link and network helpers here defer to them, so both
 * classes agree on what counts as a video or a connection.
 */
package com.lanrinex.videoglancer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * File name, URL, permission, network and interstitial helpers.
 */
public final class Utils {

    /**
     * Group 1 captures the 11 characters after "v=" or "video_id=" as a parameter, or after
     * "/embed/", "/shorts/" or "youtu.be/". Example: "youtu.be/abcdefghijk?t=5" gives
     * "abcdefghijk".
     */
    private static final Pattern YOUTUBE_ID = Pattern.compile(
            "(?:[?&]v=|[?&]video_id=|/embed/|/shorts/|youtu\\.be/)([A-Za-z0-9_-]{11})");

    private Utils() {
    }

    /**
     * The video files directly inside the folder, sorted by name.
     */
    @SuppressWarnings("unchecked")
    public static List<File> searchFiles(String path) {
        List<File> videos = new ArrayList<>();
        File[] files = new File(path).listFiles();
        // listFiles returns null for a path that is not a readable directory, and an empty list
        // comes back then.
        if (files == null) {
            return videos;
        }
        for (File file : files) {
            // Only direct files count, and subfolders are not searched. Type 2 means a video
            // extension as VideoUtils defines it.
            if (file.isFile() && VideoUtils.getMediaTypeFromPath(file.getName()) == 2) {
                videos.add(file);
            }
        }
        // The list is sorted in place, so the order depends only on FileNameComparator.
        Collections.sort(videos, FileNameComparator.INSTANCE);
        return videos;
    }

    /**
     * The text after the last dot, or "" when there is none.
     */
    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        // Examples: "a.tar.mp4" gives "mp4", "clip." gives "", and ".hidden" gives "hidden".
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    /**
     * The text before the last dot, or the whole name when there is none.
     */
    public static String removeExtension(String name) {
        int dot = name.lastIndexOf('.');
        // Examples: "a.tar.mp4" gives "a.tar", and ".hidden" gives "".
        return dot >= 0 ? name.substring(0, dot) : name;
    }

    public static boolean hasInvalidFileNameChar(String name) {
        // Returns true at the first of these nine characters found. Example: "a:b.mp4" is true.
        for (char c : "\\/:*?\"<>|".toCharArray()) {
            if (name.indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static int dpToPx(Context context, int dp) {
        // Example: a density of 2.75 and 16 dp give 44 px. Math.round rounds halves up.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The 11-character video id of a YouTube watch, embed, shorts or youtu.be link, else null.
     */
    public static String extractYoutubeId(String url) {
        Matcher matcher = YOUTUBE_ID.matcher(url);
        // find() takes the first match anywhere in the URL, so extra parameters such as "&t=30"
        // are ignored.
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * The lower-case media extension of the URL's path ("mp4", "m3u8" ...), or "not_video".
     */
    public static String checkIfStreamableByExt(String url) {
        // A null URL or one without a path segment gives "not_video" instead of throwing.
        if (url == null) {
            return "not_video";
        }
        String segment = Uri.parse(url).getLastPathSegment();
        if (segment == null) {
            return "not_video";
        }
        String ext = getExtension(segment).toLowerCase(Locale.US);
        return VideoUtils.VIDEO_EXTENSIONS.contains(ext) || ext.equals("m3u8") || ext.equals("mpd")
                ? ext : "not_video";
    }

    /**
     * The host of the URL, or the URL itself when it has none.
     */
    public static String urlToSite(String url) {
        String host = Uri.parse(url).getHost();
        return host != null ? host : url;
    }

    public static boolean isNetworkAvailable(Context context) {
        return VideoUtils.isNetworkAvailable(context);
    }

    public static boolean isWifiOrEthernetConnected(Context context) {
        // Only the active connected network counts, so a connected mobile network gives false.
        NetworkInfo info = VideoUtils.getConnectedNetwork(context);
        return info != null
                && (info.getType() == ConnectivityManager.TYPE_WIFI
                || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    /**
     * Sets the ad unit from the string resource and starts loading.
     */
    public static void loadInterstitialAd(Context context, InterstitialAd interstitialAd, int adUnitResId) {
        interstitialAd.setAdUnitId(context.getString(adUnitResId));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the ad only once it has loaded.
     */
    public static void showInterstitialAd(InterstitialAd interstitialAd) {
        // When loading is still running or has failed, nothing is shown and the caller is not
        // told.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
