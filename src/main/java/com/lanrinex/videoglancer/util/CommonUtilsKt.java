/*
 * Static helpers for logging, toggling view visibility, showing toasts and reading an integer
 * resource. They also attach one click listener to many views and recognise a stream by its site
 * or host name. Each helper rejects null object arguments before doing anything.
 */
package com.lanrinex.videoglancer.util;

import android.content.Context;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

public final class CommonUtilsKt {
    public static final void logInfo(String msg) {
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        Log.i("iNFo", msg);
    }

    /**
     * Errors are written at info level, not error level, and are told apart only by their own tag.
     */
    public static final void logError(String msg) {
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        Log.i("eRRor", msg);
    }

    public static final void show(View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        view.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the view also stops taking layout space.
     */
    public static final void hide(View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        view.setVisibility(View.GONE);
    }

    public static final void showLongToast(Context context, int resId) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static final void showShortToast(Context context, int resId) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads through the fragment's resources, so the fragment must be attached.
     */
    public static final int getIntegerRes(PreferenceFragment fragment,
                               int resId) {
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        return fragment.getResources().getInteger(resId);
    }

    /**
     * Every view gets the same listener instance. A null entry in views throws when reached, after
     * the earlier views already have the listener.
     */
    public static final void setClickListeners(View.OnClickListener onClickListener,
                                        View... views) {
        Intrinsics.checkParameterIsNotNull(onClickListener, "onClickListener");
        Intrinsics.checkParameterIsNotNull(views, "views");
        for (View view : views) {
            view.setOnClickListener(onClickListener);
        }
    }

    /**
     * These are plain, case-sensitive substring tests. Site "m.youtube.com" matches but "YouTube"
     * does not, and any stream URL containing ".googlevideo.com/" matches whatever its site.
     */
    public static final boolean isYoutubeStream(String site, String streamUrl) {
        Intrinsics.checkParameterIsNotNull(site, "site");
        Intrinsics.checkParameterIsNotNull(streamUrl, "streamUrl");
        return site.contains("youtube") || streamUrl.contains(".googlevideo.com/")
                || streamUrl.contains(".video.google.com/");
    }
}
