package com.lanrinex.videoglancer.util;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Small shared helpers. A null for any checked argument throws before anything runs.
 */
public final class CommonUtilsKt {
    public static final void logInfo(String msg) {
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        Log.i("iNFo", msg);
    }

    public static final void logError(String msg) {
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        Log.i("eRRor", msg);
    }

    public static final void show(View view) {
        Intrinsics.checkParameterIsNotNull(view, "$receiver");
        view.setVisibility(View.VISIBLE);
    }

    /**
     * GONE also frees the view's layout space; VISIBLE restores it.
     */
    public static final void hide(View view) {
        Intrinsics.checkParameterIsNotNull(view, "$receiver");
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
     * Reads the integer through the fragment's resources, so it needs a fragment attached to its
     * host.
     */
    public static final int getIntegerRes(PreferenceFragment fragment,
                               int resId) {
        Intrinsics.checkParameterIsNotNull(fragment, "$receiver");
        Resources re = fragment.getResources();
        return re.getInteger(resId);
    }

    /**
     * The same listener instance is set on every view; an empty list does nothing.
     */
    public static final void setClickListeners(View.OnClickListener onCLickListener,
                                        View... views) {
        Intrinsics.checkParameterIsNotNull(onCLickListener, "onCLickListener");
        Intrinsics.checkParameterIsNotNull(views, "views");
        for (View view : views) {
            view.setOnClickListener(onCLickListener);
        }
    }

    /**
     * Case-sensitive matching: site "m.youtube.com" matches, "YouTube" does not; a streamUrl with
     * ".googlevideo.com/" in it also matches.
     */
    public static final boolean isYoutubeStream(String site, String streamUrl) {
        Intrinsics.checkParameterIsNotNull(site, "site");
        Intrinsics.checkParameterIsNotNull(streamUrl, "streamUrl");
        return StringsKt.contains((CharSequence) site,
                (CharSequence) "youtube", false) || StringsKt.contains((CharSequence) streamUrl,
                (CharSequence) ".googlevideo.com/", false)
                || StringsKt.contains((CharSequence) streamUrl,
                (CharSequence) ".video.google.com/", false);
    }
}
