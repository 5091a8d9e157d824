/*
 * Holds one parsed video-information record. Gson fills the private fields by reflection from the
 * JSON keys named in each SerializedName, since nothing in this class assigns them. equals,
 * hashCode and toString each walk the same fields in the same order through their getters. equals
 * and hashCode stay consistent, so entries can serve as map keys or set members. Several getters
 * override BaseInfo's accessors, so code holding the base type reads these fields, and every
 * getter returns the stored object itself, lists included.
 */
package com.lanrinex.videoglancer.persistence;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

public final class VideoInfoEntry extends BaseInfo {
    /**
     * Boxed numbers such as abr stay null when the key is missing, which keeps an absent value
     * apart from zero.
     */
    @SerializedName("abr")
    private Integer abr;

    @SerializedName("acodec")
    private String acodec;

    @SerializedName("age_limit")
    private Integer ageLimit;

    @SerializedName("average_rating")
    private Double averageRating;

    /**
     * A missing key or JSON null leaves this list null rather than empty. equals and hashCode
     * treat null and an empty list as different, since the empty list hashes to 1 and null to 0.
     */
    @SerializedName("categories")
    private List<String> categories;

    @SerializedName("description")
    private String description;

    @SerializedName("dislike_count")
    private Integer dislikeCount;

    @SerializedName("display_id")
    private String displayId;

    /**
     * A Double, so fractional seconds survive. Equality uses Double.equals, under which NaN
     * matches NaN and 0.0 differs from -0.0.
     */
    @SerializedName("duration")
    private Double duration;

    @SerializedName("ext")
    private String ext;

    @SerializedName("extractor")
    private String extractor;

    @SerializedName("extractor_key")
    private String extractorKey;

    @SerializedName("format")
    private String format;

    @SerializedName("format_id")
    private String formatId;

    @SerializedName("format_note")
    private String formatNote;

    /**
     * Each element is a Format, so list equality here depends on Format's own equals.
     */
    @SerializedName("formats")
    private List<Format> formats;

    /**
     * A primitive int, so a missing or null height leaves 0 and a real zero cannot be told apart
     * from an absent value.
     */
    @SerializedName("height")
    private int height;

    /**
     * A String; Gson also accepts a JSON number here and stores its text.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("license")
    private String license;

    /**
     * Counts such as likeCount are Integer, so a JSON number beyond the int range makes parsing
     * fail.
     */
    @SerializedName("like_count")
    private Integer likeCount;

    @SerializedName("player_url")
    private String playerUrl;

    @SerializedName("protocol")
    private String protocol;

    @SerializedName("resolution")
    private String resolution;

    @SerializedName("tags")
    private List<String> tags;

    @SerializedName("thumbnail")
    private String thumbnail;

    /**
     * The elements are typed Object, so Gson produces maps, lists, strings, Doubles or Booleans
     * for them, and equality is structural through those types.
     */
    @SerializedName("thumbnails")
    private List<Object> thumbnails;

    @SerializedName("title")
    private String title;

    /**
     * Kept as the raw JSON string; nothing in this class parses it into a date.
     */
    @SerializedName("upload_date")
    private String uploadDate;

    @SerializedName("uploader")
    private String uploader;

    @SerializedName("uploader_id")
    private String uploaderId;

    @SerializedName("uploader_url")
    private String uploaderUrl;

    @SerializedName("url")
    private String url;

    @SerializedName("vcodec")
    private String vcodec;

    @SerializedName("view_count")
    private Integer viewCount;

    @SerializedName("webpage_url")
    private String webpageUrl;

    @SerializedName("webpage_url_basename")
    private String webpageUrlBasename;

    /**
     * Same as height: an absent or null width leaves 0.
     */
    @SerializedName("width")
    private int width;

    /**
     * Boolean rather than boolean, so null means the key was absent, which gives three states.
     */
    @SerializedName("is_live")
    private Boolean isLive;

    /**
     * playlist and playlistIndex are untyped, so any JSON shape is accepted and stored in Gson's
     * generic representation.
     */
    @SerializedName("playlist")
    private Object playlist;

    @SerializedName("playlist_index")
    private Object playlistIndex;

    /**
     * The same reference returns true at once, and any object that is not a VideoInfoEntry, null
     * included, returns false. Otherwise each field is compared through its getter with
     * Intrinsics.areEqual, which is true when both sides are null and otherwise calls equals. The
     * && chain stops at the first difference. For example, two entries that differ only in height,
     * 720 versus 1080, fail at the height test. Because the class is final, the instanceof test
     * keeps equality symmetric.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof VideoInfoEntry) {
                VideoInfoEntry videoInfo = (VideoInfoEntry) other;
                // height and width are compared with == because they are primitives; every other
                // field is compared null-safely.
                if (Intrinsics.areEqual(this.getAbr(), videoInfo.getAbr())
                        && Intrinsics.areEqual((Object) this.getAcodec(), (Object) videoInfo.getAcodec())
                        && Intrinsics.areEqual(this.getAgeLimit(), videoInfo.getAgeLimit())
                        && Intrinsics.areEqual(this.getAverageRating(), videoInfo.getAverageRating())
                        && Intrinsics.areEqual(this.getCategories(), videoInfo.getCategories())
                        && Intrinsics.areEqual((Object) this.getDescription(), (Object) videoInfo.getDescription())
                        && Intrinsics.areEqual(this.getDislikeCount(), videoInfo.getDislikeCount())
                        && Intrinsics.areEqual((Object) this.getDisplayId(), (Object) videoInfo.getDisplayId())
                        && Intrinsics.areEqual(this.getDuration(), videoInfo.getDuration())
                        && Intrinsics.areEqual((Object) this.getExt(), (Object) videoInfo.getExt())
                        && Intrinsics.areEqual((Object) this.getExtractor(), (Object) videoInfo.getExtractor())
                        && Intrinsics.areEqual(
                            (Object) this.getExtractorKey(), (Object) videoInfo.getExtractorKey())
                        && Intrinsics.areEqual((Object) this.getFormat(), (Object) videoInfo.getFormat())
                        && Intrinsics.areEqual((Object) this.getFormatId(), (Object) videoInfo.getFormatId())
                        && Intrinsics.areEqual((Object) this.getFormatNote(), (Object) videoInfo.getFormatNote())
                        && Intrinsics.areEqual(this.getFormats(), videoInfo.getFormats())
                        && this.getHeight() == videoInfo.getHeight()
                        && Intrinsics.areEqual((Object) this.getId(), (Object) videoInfo.getId())
                        && Intrinsics.areEqual((Object) this.getLicense(), (Object) videoInfo.getLicense())
                        && Intrinsics.areEqual(this.getLikeCount(), videoInfo.getLikeCount())
                        && Intrinsics.areEqual(
                            (Object) this.getPlayerUrl(), (Object) videoInfo.getPlayerUrl())
                        && Intrinsics.areEqual((Object) this.getProtocol(), (Object) videoInfo.getProtocol())
                        && Intrinsics.areEqual((Object) this.getResolution(), (Object) videoInfo.getResolution())
                        && Intrinsics.areEqual(this.getTags(), videoInfo.getTags())
                        && Intrinsics.areEqual((Object) this.getThumbnail(), (Object) videoInfo.getThumbnail())
                        && Intrinsics.areEqual(this.getThumbnails(), videoInfo.getThumbnails())
                        && Intrinsics.areEqual((Object) this.getTitle(), (Object) videoInfo.getTitle())
                        && Intrinsics.areEqual((Object) this.getUploadDate(), (Object) videoInfo.getUploadDate())
                        && Intrinsics.areEqual((Object) this.getUploader(), (Object) videoInfo.getUploader())
                        && Intrinsics.areEqual((Object) this.getUploaderId(), (Object) videoInfo.getUploaderId())
                        && Intrinsics.areEqual((Object) this.getUploaderUrl(), (Object) videoInfo.getUploaderUrl())
                        && Intrinsics.areEqual((Object) this.getUrl(), (Object) videoInfo.getUrl())
                        && Intrinsics.areEqual((Object) this.getVcodec(), (Object) videoInfo.getVcodec())
                        && Intrinsics.areEqual(this.getViewCount(), videoInfo.getViewCount())
                        && Intrinsics.areEqual(this.getWebpageUrl(), videoInfo.getWebpageUrl())
                        && Intrinsics.areEqual(this.getWebpageUrlBasename(), videoInfo.getWebpageUrlBasename())
                        && this.getWidth() == videoInfo.getWidth()
                        && Intrinsics.areEqual(this.isLive(), videoInfo.isLive())
                        && Intrinsics.areEqual(this.getPlaylist(), videoInfo.getPlaylist())
                        && Intrinsics.areEqual(this.getPlaylistIndex(), videoInfo.getPlaylistIndex())) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Hashes exactly the fields that equals compares, so equal entries always hash equally. Each
     * step adds a field's hash, or 0 for null, and multiplies by 31, wrapping silently on
     * overflow. For example, abr = 2 with acodec null gives 2*31 = 62 after the first step and (62
     * + 0)*31 = 1922 after the second.
     */
    @Override
    public int hashCode() {
        Integer abr = this.getAbr();
        int iResult = ((abr != null ? abr.hashCode() : 0) * 31);
        String acodec = this.getAcodec();
        iResult = (iResult + (acodec != null ? acodec.hashCode() : 0)) * 31;
        Integer ageLimit = this.getAgeLimit();
        iResult = (iResult + (ageLimit != null ? ageLimit.hashCode() : 0)) * 31;
        Double averageRating = this.getAverageRating();
        iResult = (iResult + (averageRating != null ? averageRating.hashCode() : 0)) * 31;
        List<String> cgrs = this.getCategories();
        iResult = (iResult + (cgrs != null ? cgrs.hashCode() : 0)) * 31;
        String description = this.getDescription();
        iResult = (iResult + (description != null ? description.hashCode() : 0)) * 31;
        Integer dislikeCount = this.getDislikeCount();
        iResult = (iResult + (dislikeCount != null ? dislikeCount.hashCode() : 0)) * 31;
        String displayId = this.getDisplayId();
        iResult = (iResult + (displayId != null ? displayId.hashCode() : 0)) * 31;
        Double duration = this.getDuration();
        iResult = (iResult + (duration != null ? duration.hashCode() : 0)) * 31;
        String ext = this.getExt();
        iResult = (iResult + (ext != null ? ext.hashCode() : 0)) * 31;
        String extractor = this.getExtractor();
        iResult = (iResult + (extractor != null ? extractor.hashCode() : 0)) * 31;
        String extractorKey = this.getExtractorKey();
        iResult = (iResult + (extractorKey != null ? extractorKey.hashCode() : 0)) * 31;
        String format = this.getFormat();
        iResult = (iResult + (format != null ? format.hashCode() : 0)) * 31;
        String formatId = this.getFormatId();
        iResult = (iResult + (formatId != null ? formatId.hashCode() : 0)) * 31;
        String formatNote = this.getFormatNote();
        iResult = (iResult + (formatNote != null ? formatNote.hashCode() : 0)) * 31;
        List<Format> formats = this.getFormats();
        // After the formats step is multiplied by 31, height is added as its raw int value, and
        // the result is multiplied again before id is added.
        iResult = ((iResult + (formats != null ? formats.hashCode() : 0)) * 31) + this.getHeight();
        iResult *= 31;
        String id = this.getId();
        iResult = (iResult + (id != null ? id.hashCode() : 0)) * 31;
        String license = this.getLicense();
        iResult = (iResult + (license != null ? license.hashCode() : 0)) * 31;
        Integer likeCount = this.getLikeCount();
        iResult = (iResult + (likeCount != null ? likeCount.hashCode() : 0)) * 31;
        String playerUrl = this.getPlayerUrl();
        iResult = (iResult + (playerUrl != null ? playerUrl.hashCode() : 0)) * 31;
        String protocol = this.getProtocol();
        iResult = (iResult + (protocol != null ? protocol.hashCode() : 0)) * 31;
        String resolution = this.getResolution();
        iResult = (iResult + (resolution != null ? resolution.hashCode() : 0)) * 31;
        List<String> tags = this.getTags();
        iResult = (iResult + (tags != null ? tags.hashCode() : 0)) * 31;
        String thumbnail = this.getThumbnail();
        iResult = (iResult + (thumbnail != null ? thumbnail.hashCode() : 0)) * 31;
        List<Object> thumbnails = this.getThumbnails();
        iResult = (iResult + (thumbnails != null ? thumbnails.hashCode() : 0)) * 31;
        String title = this.getTitle();
        iResult = (iResult + (title != null ? title.hashCode() : 0)) * 31;
        String uploadDate = this.getUploadDate();
        iResult = (iResult + (uploadDate != null ? uploadDate.hashCode() : 0)) * 31;
        String uploader = this.getUploader();
        iResult = (iResult + (uploader != null ? uploader.hashCode() : 0)) * 31;
        String uploaderId = this.getUploaderId();
        iResult = (iResult + (uploaderId != null ? uploaderId.hashCode() : 0)) * 31;
        String uploaderUrl = this.getUploaderUrl();
        iResult = (iResult + (uploaderUrl != null ? uploaderUrl.hashCode() : 0)) * 31;
        String url = this.getUrl();
        iResult = (iResult + (url != null ? url.hashCode() : 0)) * 31;
        String vcodec = this.getVcodec();
        iResult = (iResult + (vcodec != null ? vcodec.hashCode() : 0)) * 31;
        Integer viewCount = this.getViewCount();
        iResult = (iResult + (viewCount != null ? viewCount.hashCode() : 0)) * 31;
        String webpageUrl = this.getWebpageUrl();
        iResult = (iResult + (webpageUrl != null ? webpageUrl.hashCode() : 0)) * 31;
        String webpageUrlBasename = this.getWebpageUrlBasename();
        // width is folded in the same way as height.
        iResult = ((iResult + (webpageUrlBasename != null ? webpageUrlBasename.hashCode() : 0))
                * 31) + this.getWidth();
        iResult *= 31;
        Boolean isLive = this.isLive();
        iResult = (iResult + (isLive != null ? isLive.hashCode() : 0)) * 31;
        Object playlist = this.getPlaylist();
        iResult = (iResult + (playlist != null ? playlist.hashCode() : 0)) * 31;
        Object playlistIndex = this.getPlaylistIndex();
        // The last field is added without a trailing multiplication.
        return iResult + (playlistIndex != null ? playlistIndex.hashCode() : 0);
    }

    @Override
    public String toString() {
        // The label is Entry rather than the class name. Every field is printed, the full
        // description included, and null fields print as null, so the text can be long.
        return "Entry(" +
                "abr=" + this.getAbr() +
                ", acodec=" + this.getAcodec() +
                ", ageLimit=" + this.getAgeLimit() +
                ", averageRating=" + this.getAverageRating() +
                ", categories=" + this.getCategories() +
                ", description=" + this.getDescription() +
                ", dislikeCount=" + this.getDislikeCount() +
                ", displayId=" + this.getDisplayId() +
                ", duration=" + this.getDuration() +
                ", ext=" + this.getExt() +
                ", extractor=" + this.getExtractor() +
                ", extractorKey=" + this.getExtractorKey() +
                ", format=" + this.getFormat() +
                ", formatId=" + this.getFormatId() +
                ", formatNote=" + this.getFormatNote() +
                ", formats=" + this.getFormats() +
                ", height=" + this.getHeight() +
                ", id=" + this.getId() +
                ", license=" + this.getLicense() +
                ", likeCount=" + this.getLikeCount() +
                ", playerUrl=" + this.getPlayerUrl() +
                ", protocol=" + this.getProtocol() +
                ", resolution=" + this.getResolution() +
                ", tags=" + this.getTags() +
                ", thumbnail=" + this.getThumbnail() +
                ", thumbnails=" + this.getThumbnails() +
                ", title=" + this.getTitle() +
                ", uploadDate=" + this.getUploadDate() +
                ", uploader=" + this.getUploader() +
                ", uploaderId=" + this.getUploaderId() +
                ", uploaderUrl=" + this.getUploaderUrl() +
                ", url=" + this.getUrl() +
                ", vcodec=" + this.getVcodec() +
                ", viewCount=" + this.getViewCount() +
                ", webpageUrl=" + this.getWebpageUrl() +
                ", webpageUrlBasename=" + this.getWebpageUrlBasename() +
                ", width=" + this.getWidth() +
                ", isLive=" + this.isLive() +
                ", playlist=" + this.getPlaylist() +
                ", playlistIndex=" + this.getPlaylistIndex() +
                ')';
    }

    public Integer getAbr() {
        return abr;
    }

    public String getAcodec() {
        return acodec;
    }

    public Integer getAgeLimit() {
        return ageLimit;
    }

    public Double getAverageRating() {
        return averageRating;
    }

    /**
     * Returns the list itself, so a caller that modifies it also changes this entry's equals and
     * hashCode results.
     */
    public List<String> getCategories() {
        return categories;
    }

    public String getDescription() {
        return description;
    }

    public Integer getDislikeCount() {
        return dislikeCount;
    }

    public String getDisplayId() {
        return displayId;
    }

    /**
     * Overrides BaseInfo's accessor, so code using the base type receives this parsed duration.
     */
    @Override
    public Double getDuration() {
        return duration;
    }

    @Override
    public String getExt() {
        return ext;
    }

    @Override
    public String getExtractor() {
        return extractor;
    }

    public String getExtractorKey() {
        return extractorKey;
    }

    public String getFormat() {
        return format;
    }

    public String getFormatId() {
        return formatId;
    }

    public String getFormatNote() {
        return formatNote;
    }

    /**
     * Overridden from BaseInfo; returns the parsed list itself, or null when the key was absent.
     */
    @Override
    public List<Format> getFormats() {
        return formats;
    }

    /**
     * Returns 0 when the JSON lacked a height.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Overrides BaseInfo with the string taken from the JSON id key.
     */
    @Override
    public String getId() {
        return id;
    }

    public String getLicense() {
        return license;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public String getPlayerUrl() {
        return playerUrl;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getResolution() {
        return resolution;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * Overrides BaseInfo with the single thumbnail string, which is separate from the thumbnails
     * list.
     */
    @Override
    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Returns the list of untyped elements itself, and may return null.
     */
    public List<Object> getThumbnails() {
        return thumbnails;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public String getUploader() {
        return uploader;
    }

    public String getUploaderId() {
        return uploaderId;
    }

    public String getUploaderUrl() {
        return uploaderUrl;
    }

    /**
     * Overrides BaseInfo. url and webpageUrl come from different JSON keys and may hold different
     * values.
     */
    @Override
    public String getUrl() {
        return url;
    }

    public String getVcodec() {
        return vcodec;
    }

    public Integer getViewCount() {
        return viewCount;
    }

    @Override
    public String getWebpageUrl() {
        return webpageUrl;
    }

    public String getWebpageUrlBasename() {
        return webpageUrlBasename;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Named isLive rather than getIsLive; returns null when the key was absent.
     */
    public Boolean isLive() {
        return isLive;
    }

    /**
     * Returns whatever Gson produced for the untyped playlist value, or null.
     */
    public Object getPlaylist() {
        return this.playlist;
    }

    public Object getPlaylistIndex() {
        return this.playlistIndex;
    }

}
