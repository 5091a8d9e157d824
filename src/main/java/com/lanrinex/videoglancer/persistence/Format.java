/*
 * Maps one entry of a format list from JSON by Gson's @SerializedName keys, covering codecs,
 * container, size, dimensions, rates, protocol and URLs. Only ext, format, height, protocol, url,
 * width and fragmentBaseUrl have getters; the other eleven fields are read back only by equals,
 * hashCode and toString. With no constructor declared, Gson builds the object with the default
 * constructor and fills fields by reflection, so an absent key leaves an object field null and
 * width or height 0.
 */
package com.lanrinex.videoglancer.persistence;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class Format {
    @SerializedName("abr")
    private Integer abr;
    @SerializedName("acodec")
    private String acodec;
    @SerializedName("asr")
    private Integer asr;
    @SerializedName("container")
    private String container;
    @SerializedName("ext")
    private String ext;
    /**
     * A Long, since files of long or high-resolution videos pass Integer.MAX_VALUE bytes.
     */
    @SerializedName("filesize")
    private Long fileSize;
    @SerializedName("format")
    private String format;
    @SerializedName("format_id")
    private String formatId;
    @SerializedName("format_note")
    private String formatNote;
    @SerializedName("fps")
    private Integer fps;
    /**
     * Primitive int, so a missing height key leaves 0, and callers cannot tell an unknown height
     * from zero.
     */
    @SerializedName("height")
    private int height;
    @SerializedName("manifest_url")
    private String manifestUrl;
    @SerializedName("protocol")
    private String protocol;
    @SerializedName("tbr")
    private Double tbr;
    @SerializedName("url")
    private String url;
    @SerializedName("vcodec")
    private String vCodec;
    /**
     * Primitive like height: an absent key gives 0, and it is compared with == in equals.
     */
    @SerializedName("width")
    private int width;
    @SerializedName("fragment_base_url")
    private String fragmentBaseUrl;

    public final String getExt() {
        return ext;
    }

    public final String getFormat() {
        return format;
    }

    public final int getHeight() {
        return height;
    }

    public final String getProtocol() {
        return protocol;
    }

    public final String getUrl() {
        return url;
    }

    public final int getWidth() {
        return width;
    }

    public final String getFragmentBaseUrl() {
        return fragmentBaseUrl;
    }

    @Override
    public boolean equals(Object other) {
        // The same reference returns true without reading any field.
        if (this != other) {
            if (other instanceof Format) {
                Format that = (Format)other;
                // Any one of the eighteen fields differing returns false; object fields use
                // null-safe equals, so fileSize compares Long values rather than references, and
                // height and width use ==.
                if (!Intrinsics.areEqual(this.abr, that.abr) || !Intrinsics.areEqual(this.acodec, that.acodec) || !Intrinsics.areEqual(this.asr, that.asr) || !Intrinsics.areEqual(this.container, that.container) || !Intrinsics.areEqual(this.ext, that.ext) || !Intrinsics.areEqual(this.fileSize, that.fileSize) || !Intrinsics.areEqual(this.format, that.format) || !Intrinsics.areEqual(this.formatId, that.formatId) || !Intrinsics.areEqual(this.formatNote, that.formatNote) || !Intrinsics.areEqual(this.fps, that.fps) || this.height != that.height || !Intrinsics.areEqual(this.manifestUrl, that.manifestUrl) || !Intrinsics.areEqual(this.protocol, that.protocol) || !Intrinsics.areEqual(this.tbr, that.tbr) || !Intrinsics.areEqual(this.url, that.url) || !Intrinsics.areEqual(this.vCodec, that.vCodec) || this.width != that.width || !Intrinsics.areEqual(this.fragmentBaseUrl, that.fragmentBaseUrl)) {
                    return false;
                }
            } else {
                // Null and objects of any other type are never equal to a Format.
                return false;
            }
            // Reached only when every field matched.
            return true;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        Integer number = this.abr;
        // Folds all eighteen fields in the same order equals checks them, as result * 31 + hash,
        // with null counting as 0. A Format whose only set field is fragmentBaseUrl hashes to
        // exactly that string's hashCode, because the last field is added with no multiply after
        // it.
        int result = (number != null ? number.hashCode() : 0) * 31;
        String text = this.acodec;
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        number = this.asr;
        result += (number != null ? number.hashCode() : 0);
        result *= 31;
        text = this.container;
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.ext;
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        // Long.hashCode XORs the high and low 32 bits, so a size of 2^32 bytes contributes 1 here.
        result += (this.fileSize != null ? this.fileSize.hashCode() : 0);
        result *= 31;
        text = this.format;
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.formatId;
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.formatNote;
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        number = this.fps;
        result += (number != null ? number.hashCode() : 0);
        // height enters as its raw int; with every earlier field null, a height of 1080 leaves
        // result at 1080 before the next multiply.
        result = result * 31 + this.height;
        result *= 31;
        text = this.manifestUrl;
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.protocol;
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        Double decimal = this.tbr;
        result += (decimal != null ? decimal.hashCode() : 0);
        result *= 31;
        text = this.url;
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.vCodec;
        result += (text != null ? text.hashCode() : 0);
        // width likewise enters raw, two steps from the end, so width 1 alone adds 31 to the final
        // hash.
        result = result * 31 + this.width;
        result *= 31;
        text = this.fragmentBaseUrl;
        return result + (text != null ? text.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Format(abr=" + this.abr + ", aCodec=" + this.acodec + ", asr=" + this.asr + ", container=" + this.container + ", ext=" + this.ext + ", fileSize=" + this.fileSize + ", format=" + this.format + ", formatId=" + this.formatId + ", formatNote=" + this.formatNote + ", fps=" + this.fps + ", height=" + this.height + ", manifestUrl=" + this.manifestUrl + ", protocol=" + this.protocol + ", tbr=" + this.tbr + ", url=" + this.url + ", vCodec=" + this.vCodec + ", width=" + this.width + ", fragmentBaseUrl=" + this.fragmentBaseUrl + ")";
    }
}
