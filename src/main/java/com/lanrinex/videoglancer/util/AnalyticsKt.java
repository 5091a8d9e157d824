/*
 * Static helpers that send two Firebase Analytics events. Each packs its arguments into a Bundle
 * under fixed parameter names before calling logEvent.
 */
package com.lanrinex.videoglancer.util;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.internal.Intrinsics;

public final class AnalyticsKt {

    /**
     * Logs a "download" event with the site under "site". A null argument throws before anything
     * is logged.
     */
    public static final void logDownload(FirebaseAnalytics firebaseAnalytics,
                                         String site) {
        Intrinsics.checkParameterIsNotNull(firebaseAnalytics, "firebaseAnalytics");
        Intrinsics.checkParameterIsNotNull(site, "site");
        Bundle params = new Bundle();
        params.putString("site", site);
        firebaseAnalytics.logEvent("download", params);
    }

    /**
     * Logs "add_mark" under mark-specific keys. For example, count 3 with site s gives
     * mark_count=3 and mark_video_site=s.
     */
    public static final void logAddMark(FirebaseAnalytics firebaseAnalytics,
                                        int count,
                                        String site) {
        Intrinsics.checkParameterIsNotNull(firebaseAnalytics, "firebaseAnalytics");
        Intrinsics.checkParameterIsNotNull(site, "site");
        Bundle params = new Bundle();
        params.putInt("mark_count", count);
        params.putString("mark_video_site", site);
        firebaseAnalytics.logEvent("add_mark", params);
    }
}
