/*
 * Describes one stream: a name, a url, a bandwidth, an audio group and a list of tracks. The
 * strings start empty, and their setters reject null.
 */
package com.lanrinex.videoglancer.stream;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class StreamInfo {
    /**
     * The getter returns this live list, so callers add and remove tracks on it directly.
     */
    private final List<PlayerState> tracks = new ArrayList<>();
    private String name = "";
    /**
     * PlaylistParser never sets this field; it stores the resolved address in name instead.
     */
    private String url = "";
    /**
     * Defaults to 0 when no bandwidth is set.
     */
    private int bandwidth;
    private String audioGroup = "";
    /**
     * No accessor exists for caption, so it stays empty.
     */
    private String caption = "";

    public final List<PlayerState> getTracks() {
        return this.tracks;
    }

    public final void setName(String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    public final void setUrl(String url) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        this.url = url;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setBandwidth(int bandwidth) {
        this.bandwidth = bandwidth;
    }

    public final int getBandwidth() {
        return this.bandwidth;
    }

    public final void setAudioGroup(String audioGroup) {
        Intrinsics.checkParameterIsNotNull(audioGroup, "audioGroup");
        this.audioGroup = audioGroup;
    }

    public final String getAudioGroup() {
        return this.audioGroup;
    }
}
