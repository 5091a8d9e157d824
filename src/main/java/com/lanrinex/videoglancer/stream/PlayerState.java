/*
 * Mutable playback fields for one track, written only through setters. Only url can be read back.
 */
package com.lanrinex.videoglancer.stream;

import kotlin.jvm.internal.Intrinsics;

/**
 * Mutable per-track state. index starts at -1, url at "", and enabled at true.
 */
public final class PlayerState {
    private int index;
    private String url;
    /**
     * Starts at 0.0f until setProgress is called.
     */
    private float progress;
    private boolean enabled;
    private SegmentData segment;

    public PlayerState() {
        this.index = -1;
        this.url = "";
        this.enabled = true;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String url) {
        // Throws on null; together with the non-null initial value, this keeps getUrl from ever
        // returning null.
        Intrinsics.checkParameterIsNotNull(url, "url");
        this.url = url;
    }

    public final void setProgress(float progress) {
        this.progress = progress;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setSegment(SegmentData segment) {
        this.segment = segment;
    }
}
