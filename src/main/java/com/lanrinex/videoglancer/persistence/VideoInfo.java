/*
 * Maps a JSON object with keys info, url and error by Gson's SerializedName names; with no
 * constructor arguments or setters, the fields are set when Gson parses into it and otherwise stay
 * null. Equality and hashing cover all three fields null-safely, comparing info by its own equals,
 * and all-null fields hash to 0; url has no getter and appears only in equals, hashCode and
 * toString.
 */
package com.lanrinex.videoglancer.persistence;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class VideoInfo {

    @SerializedName("info")
    private Info info;

    @SerializedName("url")
    private String url;

    @SerializedName("error")
    private String error;

    public final Info getInfo() {
        return info;
    }

    public final String getError() {
        return error;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof VideoInfo)) return false;
        VideoInfo myOther = (VideoInfo) other;

        return Intrinsics.areEqual(this.info, myOther.info) &&
                Intrinsics.areEqual(this.url, myOther.url) &&
                Intrinsics.areEqual(this.error, myOther.error);
    }

    @Override
    public int hashCode() {
        Info info = this.info;
        int result = (info != null ? info.hashCode() : 0) * 31;
        String url = this.url;
        result = (result + (url != null ? url.hashCode() : 0)) * 31;
        String error = this.error;
        return result + (error != null ? error.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "VideoInfo(info=" + this.info + ", url=" + this.url + ", error=" + this.error + ")";
    }
}
