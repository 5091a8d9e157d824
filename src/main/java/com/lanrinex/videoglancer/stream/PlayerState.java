package com.lanrinex.videoglancer.stream;

import kotlin.jvm.internal.Intrinsics;

/**
 * Mutable per-track state. index starts at -1, title at "", and enabled at true.
 */
public final class PlayerState {
    private int index;
    private String title;
    private float progress;
    private boolean enabled;
    private SegmentData segment;

    /**
     * progress starts at 0 and segment at null until set.
     */
    public PlayerState() {
        this.index = -1;
        this.title = "";
        this.enabled = true;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        Intrinsics.checkParameterIsNotNull(title, "<set-?>");
        this.title = title;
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
