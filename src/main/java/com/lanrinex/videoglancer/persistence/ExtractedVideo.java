/*
 * Holds one extracted video as a value: a decoded thumbnail image plus page, stream and format
 * details, set once through a constructor and read back through getters, since the shown code has
 * no setters. Equality and hashing cover all fourteen fields, so two instances match only when
 * every field, the Bitmap included, compares equal. The second constructor puts 0 or false into
 * width, height and isYoutube when the caller flags them in a bit mask, then calls the main
 * constructor.
 */
package com.lanrinex.videoglancer.persistence;

import android.graphics.Bitmap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ExtractedVideo {
    /**
     * Compared and hashed through the Bitmap's own equals and hashCode, so two videos with the
     * same URLs but separately decoded thumbnails can still be unequal.
     */
    private Bitmap thumbnail;
    private String thumbnailUrl;
    private String name;
    private String url;
    private String site;
    private String webId;
    private String streamUrl;
    private String ext;
    private String protocol;
    private String videoQuality;
    private int width;
    private int height;
    /**
     * Boxed so a missing duration stays null; equals treats null as matching only null, and
     * hashCode counts it as 0.
     */
    private Double duration;
    private boolean isYoutube;

    public ExtractedVideo(Bitmap thumbnail, String thumbnailUrl,
                          String name, String url, String site,
                          String webId, String streamUrl, String ext,
                          String protocol, String videoQuality, int width,
                          int height, Double duration, boolean isYoutube) {
        this.thumbnail = thumbnail;
        this.thumbnailUrl = thumbnailUrl;
        this.name = name;
        this.url = url;
        this.site = site;
        this.webId = webId;
        this.streamUrl = streamUrl;
        this.ext = ext;
        this.protocol = protocol;
        this.videoQuality = videoQuality;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.isYoutube = isYoutube;
    }

    public final Bitmap getThumbnail() {
        return thumbnail;
    }

    public final String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public final String getName() {
        return name;
    }

    public final String getUrl() {
        return url;
    }

    public final String getSite() {
        return site;
    }

    public final String getWebId() {
        return webId;
    }

    public final String getStreamUrl() {
        return streamUrl;
    }

    public final String getExt() {
        return ext;
    }

    public final String getProtocol() {
        return protocol;
    }

    public final String getVideoQuality() {
        return videoQuality;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final Double getDuration() {
        return duration;
    }

    public final boolean isYoutube() {
        return isYoutube;
    }

    @Override
    public boolean equals(Object other) {
        // The same reference returns true before any field is read; null or any other type falls
        // through to false.
        if (this != other) {
            if (other instanceof ExtractedVideo) {
                ExtractedVideo that = (ExtractedVideo) other;
                // Intrinsics.areEqual is null-safe: two nulls match, one null fails, and otherwise
                // the left value's equals decides; the ints and the boolean use ==.
                if (Intrinsics.areEqual(this.thumbnail, that.thumbnail)
                        && Intrinsics.areEqual(this.thumbnailUrl, that.thumbnailUrl)
                        && Intrinsics.areEqual(this.name, that.name)
                        && Intrinsics.areEqual(this.url, that.url)
                        && Intrinsics.areEqual(this.site, that.site)
                        && Intrinsics.areEqual(this.webId, that.webId)
                        && Intrinsics.areEqual(this.streamUrl, that.streamUrl)
                        && Intrinsics.areEqual(this.ext, that.ext)
                        && Intrinsics.areEqual(this.protocol, that.protocol)
                        && Intrinsics.areEqual(this.videoQuality, that.videoQuality)
                        && this.width == that.width && this.height == that.height
                        && Intrinsics.areEqual(this.duration, that.duration)
                        && this.isYoutube == that.isYoutube) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        Bitmap bitmap = this.thumbnail;
        // Each field folds in as result * 31 + hash(field), with null counting as 0, in the same
        // order equals checks them, so equal objects hash alike; an instance with every field
        // null, zero or false hashes to 0.
        int result = (bitmap != null ? bitmap.hashCode() : 0) * 31;
        String text = this.thumbnailUrl;
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.name;
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.url;
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.site;
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.webId;
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.streamUrl;
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.ext;
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.protocol;
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.videoQuality;
        result += (text != null ? text.hashCode() : 0);
        // The ints enter as their raw values. With every earlier field null, width 1 and height 0
        // give ((0*31+1)*31+0)*31 = 961, and a null duration and false isYoutube then end the hash
        // at 29791.
        result = ((result * 31 + this.width) * 31 + this.height) * 31;
        Double number = this.duration;
        result += (number != null ? number.hashCode() : 0);
        result *= 31;
        // false adds 0 and true adds 1, so two videos that differ only in isYoutube hash exactly
        // one apart.
        return result + (this.isYoutube ? 1 : 0);
    }

    @Override
    public String toString() {
        // The Bitmap is printed through its own toString, and null fields print as the word null.
        return "ExtractedVideo(thumbnail=" + this.thumbnail + ", thumbnailUrl=" + this.thumbnailUrl + ", name=" + this.name + ", url=" + this.url + ", site=" + this.site + ", webId=" + this.webId + ", streamUrl=" + this.streamUrl + ", ext=" + this.ext + ", protocol=" + this.protocol + ", videoQuality=" + this.videoQuality + ", width=" + this.width + ", height=" + this.height + ", duration=" + this.duration + ", isYoutube=" + this.isYoutube + ")";
    }

    // Falls back to the defaults for width, height and isYoutube where the mask bits are set.
    public ExtractedVideo(Bitmap thumbnail, String thumbnailUrl, String name, String url, String site, String webId,
                          String streamUrl, String ext, String protocol, String videoQuality, int width, int height,
                          Double duration, boolean isYoutube, int defaultsMask, DefaultConstructorMarker marker) {
        // Bits 1024, 2048 and 8192 select width, height and isYoutube; duration is passed through
        // whatever the mask holds. With mask 9216 (1024 + 8192), width becomes 0 and isYoutube
        // false, and the given height is kept.
        this(thumbnail, thumbnailUrl, name, url, site, webId, streamUrl, ext, protocol, videoQuality,
                (defaultsMask & 1024) != 0 ? 0 : width,
                (defaultsMask & 2048) != 0 ? 0 : height,
                duration,
                (defaultsMask & 8192) != 0 ? false : isYoutube);
    }
}
