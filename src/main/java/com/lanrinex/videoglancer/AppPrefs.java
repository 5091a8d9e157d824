/*
 * Keeps the app's settings in the default SharedPreferences for a Context, held in two static
 * fields together with one Editor taken from them. Companion.init fills both fields. The
 * Companion's getters read a key with a fixed default, and its setters write through the shared
 * Editor and call apply. Keys come either from the string constants here or from string resources
 * looked up through the Context. The outer static methods forward to the Companion, and the
 * Companion's private accessors lead back to the outer static fields, so both sides share one
 * state.
 */
package com.lanrinex.videoglancer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import kotlin.jvm.internal.Intrinsics;

/**
 * Static holder for the app's preferences. Companion.init must run before any getter or setter:
 * until then both fields are null and the getters pass the field name to
 * Intrinsics.throwUninitializedPropertyAccessException.
 */
public final class AppPrefs {
    /**
     * Fixed key strings, read through the getters below, for the settings that take no Context;
     * the other settings take their keys from string resources.
     */
    private static final String firstOpenKey = "is_first_open";
    private static final String downloadCountKey = "download_count";
    private static final String reviewedKey = "is_reviewed";
    private static final String firstLoadFfmpegKey = "is_first_load_ffmpeg_binary";
    private static final String ffmpegAvailableKey = "is_ffmpeg_available";
    /**
     * Both fields are written only by init, through the setters. The editor comes from
     * sharedPrefs.edit() once and is then reused for every write rather than taken afresh.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor editor;

    public static final Companion Companion = new Companion();

    public static final String getFirstOpenKey() {
        return firstOpenKey;
    }

    public static final void setEditor(SharedPreferences.Editor editor) {
        AppPrefs.editor = editor;
    }

    public static final void setSharedPrefs(SharedPreferences sharedPrefs) {
        AppPrefs.sharedPrefs = sharedPrefs;
    }

    public static final String getDownloadCountKey() {
        return downloadCountKey;
    }

    public static final String getFirstLoadFfmpegKey() {
        return firstLoadFfmpegKey;
    }

    public static final String getFfmpegAvailableKey() {
        return ffmpegAvailableKey;
    }

    /**
     * Copies the field into a local so the null check and the return see the same value.
     */
    public static final SharedPreferences getSharedPrefs() {
        SharedPreferences prefs = sharedPrefs;
        if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sharedPrefs");
        }

        return prefs;
    }

    public static final SharedPreferences.Editor getEditor() {
        SharedPreferences.Editor prefsEditor = editor;
        if (prefsEditor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("editor");
        }

        return prefsEditor;
    }

    // Static forms for the Kotlin callers: Kotlin reads AppPrefs.Companion as the nested class, not
    // this field, so it cannot reach the Companion's members through it.
    public static final boolean isWifiOnly(Context context) {
        return Companion.isWifiOnly(context);
    }

    public static final String getSaveDirectory(Context context) {
        return Companion.getSaveDirectory(context);
    }

    public static final void setSaveDirectory(Context context, String directory) {
        Companion.setSaveDirectory(context, directory);
    }

    public static final int getDownloadCount() {
        return Companion.getDownloadCount();
    }

    public static final void setDownloadCount(int downloadCount) {
        Companion.setDownloadCount(downloadCount);
    }

    /**
     * Its constructor is private, so the AppPrefs.Companion field is its only instance. Its
     * private accessors forward to AppPrefs's static getters and setters, so it holds no state of
     * its own.
     */
    public static final class Companion {

        private Companion() {
        }

        public final String getFirstOpenKey() {
            return AppPrefs.getFirstOpenKey();
        }

        public final String getDownloadCountKey() {
            return AppPrefs.getDownloadCountKey();
        }

        public final String getFirstLoadFfmpegKey() {
            return AppPrefs.getFirstLoadFfmpegKey();
        }

        public final String getFfmpegAvailableKey() {
            return AppPrefs.getFfmpegAvailableKey();
        }

        private void setSharedPrefs(SharedPreferences sharedPrefs) {
            AppPrefs.setSharedPrefs(sharedPrefs);
        }

        private SharedPreferences getSharedPrefs() {
            return AppPrefs.getSharedPrefs();
        }

        private void setEditor(SharedPreferences.Editor editor) {
            AppPrefs.setEditor(editor);
        }

        private SharedPreferences.Editor getEditor() {
            return AppPrefs.getEditor();
        }

        /**
         * Calling it again replaces both fields with the prefs for the given context and a fresh
         * Editor. The SuppressLint covers taking an Editor here that each setter applies later.
         */
        @SuppressLint("CommitPrefEdits")
        public final void init(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            this.setSharedPrefs(PreferenceManager.getDefaultSharedPreferences(context));
            // getSharedPrefs runs after setSharedPrefs, so it returns the value just stored rather
            // than throwing.
            this.setEditor(this.getSharedPrefs().edit());
        }

        public final float getSingleFingerSpeed(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            int speed = getSharedPrefs().getInt(context.getString(R.string.pref_key_change_speed_single_finger), 1);
            // The cast makes this float division: the default 1 gives 0.1, and a stored 15 gives
            // 1.5.
            return (float) speed / 10;
        }

        public final float getDoubleFingerSpeed(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            int speed = getSharedPrefs().getInt(context.getString(R.string.pref_key_change_speed_double_finger), 3);
            // Same scaling with default 3, which gives 0.3 when the key is unset.
            return (float) speed / 10;
        }

        public final int getSingleFingerSeek(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // Unlike the speed getters, the stored int is returned unscaled; the default is 5 here
            // and 10 in getDoubleFingerSeek.
            return getSharedPrefs().getInt(context.getString(R.string.pref_key_forward_rewind_single_finger), 5);
        }

        public final int getDoubleFingerSeek(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            return getSharedPrefs().getInt(context.getString(R.string.pref_key_forward_rewind_double_finger), 10);
        }

        public final boolean isWifiOnly(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            return getSharedPrefs().getBoolean(context.getString(R.string.pref_key_wifi_only), true);
        }

        public final String getSaveDirectory(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // StoragePaths.getPath() is evaluated as the default argument on each call, even when
            // a directory is already stored.
            return getSharedPrefs().getString(context.getString(R.string.pref_key_save_directory), StoragePaths.getPath());
        }

        public final void setSaveDirectory(Context context, String directory) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(directory, "directory");
            // apply updates the in-memory prefs at once and writes to disk in the background, so a
            // later getSaveDirectory sees the new value.
            getEditor().putString(context.getString(R.string.pref_key_save_directory), directory).apply();
        }

        public final boolean isFirstOpen() {
            // Reads true until setFirstOpen stores a value.
            return getSharedPrefs().getBoolean(getFirstOpenKey(), true);
        }

        public final void setFirstOpen(boolean isFirstOpen) {
            getEditor().putBoolean(getFirstOpenKey(), isFirstOpen).apply();
        }

        public final int getDownloadCount() {
            return getSharedPrefs().getInt(getDownloadCountKey(), 0);
        }

        public final void setDownloadCount(int downloadCount) {
            getEditor().putInt(getDownloadCountKey(), downloadCount).apply();
        }

        /**
         * Reports whether this is the first load and clears the flag in the same call. On a fresh
         * install the first call returns true and writes false, and later calls return false.
         */
        public final boolean consumeFirstLoadFfmpeg() {
            boolean isFirstLoad = getSharedPrefs().getBoolean(getFirstLoadFfmpegKey(), true);
            if (isFirstLoad) {
                getEditor().putBoolean(getFirstLoadFfmpegKey(), false).apply();
            }
            return isFirstLoad;
        }

        public final void setFfmpegAvailable(boolean isAvailable) {
            getEditor().putBoolean(getFfmpegAvailableKey(), isAvailable).apply();
        }
    }
}
