/*
 * Maps a top-level JSON metadata object into Gson-annotated fields and extends BaseInfo,
 * overriding nine of its accessors to return this class's own fields. Nested data arrives as a
 * list of Format objects and, under the entries key, a list of VideoInfoEntry objects, next to the
 * scalar metadata. All forty-two declared fields take part in equals, hashCode and toString in one
 * fixed order; _type has no getter and is read only there. Absent keys leave object fields null
 * and width or height 0.
 */
package com.lanrinex.videoglancer.persistence;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Final, so the getter calls in equals, hashCode and toString reach the fields declared here and
 * cannot be redirected by a subclass.
 */
public final class Info extends BaseInfo {
    /**
     * Returns the list Gson built, not a copy, so changes made through it change this object's
     * equality and hash.
     */
    public final List<VideoInfoEntry> getEntries() {
        return this.entries;
    }

    /**
     * Overrides BaseInfo's accessor with this class's formats field, which is null when the JSON
     * has no formats key.
     */
    @Override
    public List<Format> getFormats() {
        return this.formats;
    }

    public Integer getAbr() {
        return this.abr;
    }

    public String getAcodec() {
        return this.acodec;
    }

    public Integer getAgeLimit() {
        return this.ageLimit;
    }

    public Double getAverageRating() {
        return this.averageRating;
    }

    public List<String> getCategories() {
        return this.categories;
    }

    public String getDescription() {
        return this.description;
    }

    public Integer getDislikeCount() {
        return this.dislikeCount;
    }

    public String getDisplayId() {
        return this.displayId;
    }

    @Override
    public Double getDuration() {
        return this.duration;
    }

    @Override
    public String getExt() {
        return this.ext;
    }

    @Override
    public String getExtractor() {
        return this.extractor;
    }

    public String getExtractorKey() {
        return this.extractorKey;
    }

    public String getFormat() {
        return this.format;
    }

    public String getFormatId() {
        return this.formatId;
    }

    public String getFormatNote() {
        return this.formatNote;
    }

    public int getHeight() {
        return this.height;
    }

    @Override
    public String getId() {
        return this.id;
    }

    public String getLicense() {
        return this.license;
    }

    public Integer getLikeCount() {
        return this.likeCount;
    }

    public String getPlayerUrl() {
        return this.playerUrl;
    }

    public String getProtocol() {
        return this.protocol;
    }

    public String getResolution() {
        return this.resolution;
    }

    public List<String> getTags() {
        return this.tags;
    }

    @Override
    public String getThumbnail() {
        return this.thumbnail;
    }

    public List<Object> getThumbnails() {
        return this.thumbnails;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    public String getUploadDate() {
        return this.uploadDate;
    }

    public String getUploader() {
        return this.uploader;
    }

    public String getUploaderId() {
        return this.uploaderId;
    }

    public String getUploaderUrl() {
        return this.uploaderUrl;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    public String getVcodec() {
        return this.vcodec;
    }

    public Integer getViewCount() {
        return this.viewCount;
    }

    @Override
    public String getWebpageUrl() {
        return this.webpageUrl;
    }

    public String getWebpageUrlBasename() {
        return this.webpageUrlBasename;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * Returns the boxed value, which is null when is_live is absent, so unboxing it to a boolean
     * throws NullPointerException in that case.
     */
    public Boolean isLive() {
        return this.isLive;
    }

    /**
     * Typed Object, so Gson's default mapping decides the runtime type: a JSON number becomes a
     * Double, a string a String, and an object a map.
     */
    public Object getPlaylist() {
        return this.playlist;
    }

    /**
     * As with playlist, a numeric index arrives as a Double, so a JSON 3 is equal to 3.0 but not
     * to an Integer 3 under equals.
     */
    public Object getPlaylistIndex() {
        return this.playlistIndex;
    }

    @SerializedName("thumbnail")
    private String thumbnail;
    /**
     * Each element is whatever Gson makes of untyped JSON, a map for a JSON object, so equality
     * compares those maps entry by entry.
     */
    @SerializedName("thumbnails")
    private List<Object> thumbnails;
    @SerializedName("title")
    private String title;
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
    /**
     * Integer, so a count beyond Integer.MAX_VALUE makes Gson's parse fail rather than wrap;
     * likeCount and dislikeCount have the same range.
     */
    @SerializedName("view_count")
    private Integer viewCount;
    @SerializedName("webpage_url")
    private String webpageUrl;
    @SerializedName("webpage_url_basename")
    private String webpageUrlBasename;
    /**
     * Primitive like height: an absent key gives 0, and it compares with == in equals.
     */
    @SerializedName("width")
    private int width;
    @SerializedName("is_live")
    private Boolean isLive;
    @SerializedName("playlist")
    private Object playlist;
    @SerializedName("playlist_index")
    private Object playlistIndex;

    /**
     * No getter reads this; it appears only in equals, hashCode and toString.
     */
    @SerializedName("_type")
    private String type;
    /**
     * Null when the key is absent; equals compares it with List.equals, which checks the elements
     * pairwise in order by VideoInfoEntry's equals.
     */
    @SerializedName("entries")
    private List<VideoInfoEntry> entries;
    /**
     * Holds Format objects whose equals checks all eighteen of their fields, so any difference in
     * a single format makes two Infos unequal.
     */
    @SerializedName("formats")
    private List<Format> formats;
    @SerializedName("abr")
    private Integer abr;
    @SerializedName("acodec")
    private String acodec;
    @SerializedName("age_limit")
    private Integer ageLimit;
    @SerializedName("average_rating")
    private Double averageRating;
    @SerializedName("categories")
    private List<String> categories;
    @SerializedName("description")
    private String description;
    @SerializedName("dislike_count")
    private Integer dislikeCount;
    @SerializedName("display_id")
    private String displayId;
    /**
     * Boxed so an absent duration is null rather than 0.0; Double.equals treats NaN as equal to
     * NaN and 0.0 as different from -0.0.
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
     * Primitive, so a missing key leaves 0 and comparison uses ==, unlike the boxed fields around
     * it.
     */
    @SerializedName("height")
    private int height;
    @SerializedName("id")
    private String id;
    @SerializedName("license")
    private String license;
    @SerializedName("like_count")
    private Integer likeCount;
    @SerializedName("player_url")
    private String playerUrl;
    @SerializedName("protocol")
    private String protocol;
    @SerializedName("resolution")
    private String resolution;
    /**
     * A JSON array of strings; List.equals depends on order, so the same tags in another order
     * make two Infos unequal.
     */
    @SerializedName("tags")
    private List<String> tags;

    @Override
    public boolean equals(Object other) {
        // The same reference returns true without comparing any field.
        if (this != other) {
            if (other instanceof Info) {
                Info that = (Info)other;
                // Compares type and entries by field and the other forty by getter; each getter
                // returns its field directly, so both paths check the same data. Objects use
                // null-safe equality, height and width use ==, and the first mismatch returns
                // false.
                if (!Intrinsics.areEqual(this.type, that.type) || !Intrinsics.areEqual(this.entries, that.entries)
                        || !Intrinsics.areEqual(this.getFormats(), that.getFormats())
                        || !Intrinsics.areEqual(this.getAbr(), that.getAbr())
                        || !Intrinsics.areEqual(this.getAcodec(), that.getAcodec())
                        || !Intrinsics.areEqual(this.getAgeLimit(), that.getAgeLimit())
                        || !Intrinsics.areEqual(this.getAverageRating(), that.getAverageRating())
                        || !Intrinsics.areEqual(this.getCategories(), that.getCategories())
                        || !Intrinsics.areEqual(this.getDescription(), that.getDescription())
                        || !Intrinsics.areEqual(this.getDislikeCount(), that.getDislikeCount())
                        || !Intrinsics.areEqual(this.getDisplayId(), that.getDisplayId())
                        || !Intrinsics.areEqual(this.getDuration(), that.getDuration())
                        || !Intrinsics.areEqual(this.getExt(), that.getExt())
                        || !Intrinsics.areEqual(this.getExtractor(), that.getExtractor())
                        || !Intrinsics.areEqual(this.getExtractorKey(), that.getExtractorKey())
                        || !Intrinsics.areEqual(this.getFormat(), that.getFormat())
                        || !Intrinsics.areEqual(this.getFormatId(), that.getFormatId())
                        || !Intrinsics.areEqual(this.getFormatNote(), that.getFormatNote())
                        || this.getHeight() != that.getHeight()
                        || !Intrinsics.areEqual(this.getId(), that.getId())
                        || !Intrinsics.areEqual(this.getLicense(), that.getLicense())
                        || !Intrinsics.areEqual(this.getLikeCount(), that.getLikeCount())
                        || !Intrinsics.areEqual(this.getPlayerUrl(), that.getPlayerUrl())
                        || !Intrinsics.areEqual(this.getProtocol(), that.getProtocol())
                        || !Intrinsics.areEqual(this.getResolution(), that.getResolution())
                        || !Intrinsics.areEqual(this.getTags(), that.getTags())
                        || !Intrinsics.areEqual(this.getThumbnail(), that.getThumbnail())
                        || !Intrinsics.areEqual(this.getThumbnails(), that.getThumbnails())
                        || !Intrinsics.areEqual(this.getTitle(), that.getTitle())
                        || !Intrinsics.areEqual(this.getUploadDate(), that.getUploadDate())
                        || !Intrinsics.areEqual(this.getUploader(), that.getUploader())
                        || !Intrinsics.areEqual(this.getUploaderId(), that.getUploaderId())
                        || !Intrinsics.areEqual(this.getUploaderUrl(), that.getUploaderUrl())
                        || !Intrinsics.areEqual(this.getUrl(), that.getUrl())
                        || !Intrinsics.areEqual(this.getVcodec(), that.getVcodec())
                        || !Intrinsics.areEqual(this.getViewCount(), that.getViewCount())
                        || !Intrinsics.areEqual(this.getWebpageUrl(), that.getWebpageUrl())
                        || !Intrinsics.areEqual(this.getWebpageUrlBasename(), that.getWebpageUrlBasename())
                        || this.getWidth() != that.getWidth()
                        || !Intrinsics.areEqual(this.isLive(), that.isLive())
                        || !Intrinsics.areEqual(this.getPlaylist(), that.getPlaylist())
                        || !Intrinsics.areEqual(this.getPlaylistIndex(), that.getPlaylistIndex())) {
                    return false;
                }
            } else {
                // Null and objects of any other type return false here.
                return false;
            }
            // Reached only when all forty-two fields matched.
            return true;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String text = this.type;
        // Folds the fields in the order equals uses, as result * 31 + hash with null as 0, so
        // equal Infos hash alike. With only type set to a string s, the result is s.hashCode()
        // times 31 to the 41st power, with int overflow wrapping.
        int result = (text != null ? text.hashCode() : 0) * 31;
        List list = this.entries;
        result += (list != null ? list.hashCode() : 0);
        result *= 31;
        list = this.getFormats();
        result += (list != null ? list.hashCode() : 0);
        result *= 31;
        Integer number = this.getAbr();
        result += (number != null ? number.hashCode() : 0);
        result *= 31;
        text = this.getAcodec();
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        number = this.getAgeLimit();
        result += (number != null ? number.hashCode() : 0);
        result *= 31;
        Double decimal = this.getAverageRating();
        result += (decimal != null ? decimal.hashCode() : 0);
        result *= 31;
        list = this.getCategories();
        result += (list != null ? list.hashCode() : 0);
        result *= 31;
        text = this.getDescription();
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        number = this.getDislikeCount();
        result += (number != null ? number.hashCode() : 0);
        result *= 31;
        text = this.getDisplayId();
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        decimal = this.getDuration();
        result += (decimal != null ? decimal.hashCode() : 0);
        result *= 31;
        text = this.getExt();
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.getExtractor();
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.getExtractorKey();
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.getFormat();
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.getFormatId();
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.getFormatNote();
        result += (text != null ? text.hashCode() : 0);
        // height enters as its raw value, where the object slots use hashCode with null counted as
        // 0.
        result = result * 31 + this.getHeight();
        result *= 31;
        text = this.getId();
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.getLicense();
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        number = this.getLikeCount();
        result += (number != null ? number.hashCode() : 0);
        result *= 31;
        text = this.getPlayerUrl();
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.getProtocol();
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.getResolution();
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        list = this.getTags();
        result += (list != null ? list.hashCode() : 0);
        result *= 31;
        text = this.getThumbnail();
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        list = this.getThumbnails();
        result += (list != null ? list.hashCode() : 0);
        result *= 31;
        text = this.getTitle();
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.getUploadDate();
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.getUploader();
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.getUploaderId();
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.getUploaderUrl();
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.getUrl();
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.getVcodec();
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        number = this.getViewCount();
        result += (number != null ? number.hashCode() : 0);
        result *= 31;
        text = this.getWebpageUrl();
        result += (text != null ? text.hashCode() : 0);
        result *= 31;
        text = this.getWebpageUrlBasename();
        result += (text != null ? text.hashCode() : 0);
        // width 1 with every other field empty leaves 1 here, and the three multiplies that follow
        // make the final hash 31^3 = 29791.
        result = result * 31 + this.getWidth();
        result *= 31;
        Boolean flag = this.isLive();
        // Boolean.hashCode gives 1231 for true and 1237 for false, so an absent is_live (0) hashes
        // apart from an explicit false.
        result += (flag != null ? flag.hashCode() : 0);
        result *= 31;
        Object object = this.getPlaylist();
        result += (object != null ? object.hashCode() : 0);
        result *= 31;
        object = this.getPlaylistIndex();
        return result + (object != null ? object.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Lists print through their own toString, so formats and entries expand to each element's
        // toString, and null fields print as the word null.
        return "Info(type=" + this.type + ", entries=" + this.entries + ", formats=" + this.getFormats() + ", abr=" + this.getAbr() + ", acodec=" + this.getAcodec() + ", ageLimit=" + this.getAgeLimit() + ", averageRating=" + this.getAverageRating() + ", categories=" + this.getCategories() + ", description=" + this.getDescription() + ", dislikeCount=" + this.getDislikeCount() + ", displayId=" + this.getDisplayId() + ", duration=" + this.getDuration() + ", ext=" + this.getExt() + ", extractor=" + this.getExtractor() + ", extractorKey=" + this.getExtractorKey() + ", format=" + this.getFormat() + ", formatId=" + this.getFormatId() + ", formatNote=" + this.getFormatNote() + ", height=" + this.getHeight() + ", id=" + this.getId() + ", license=" + this.getLicense() + ", likeCount=" + this.getLikeCount() + ", playerUrl=" + this.getPlayerUrl() + ", protocol=" + this.getProtocol() + ", resolution=" + this.getResolution() + ", tags=" + this.getTags() + ", thumbnail=" + this.getThumbnail() + ", thumbnails=" + this.getThumbnails() + ", title=" + this.getTitle() + ", uploadDate=" + this.getUploadDate() + ", uploader=" + this.getUploader() + ", uploaderId=" + this.getUploaderId() + ", uploaderUrl=" + this.getUploaderUrl() + ", url=" + this.getUrl() + ", vcodec=" + this.getVcodec() + ", viewCount=" + this.getViewCount() + ", webpageUrl=" + this.getWebpageUrl() + ", webpageUrlBasename=" + this.getWebpageUrlBasename() + ", width=" + this.getWidth() + ", isLive=" + this.isLive() + ", playlist=" + this.getPlaylist() + ", playlistIndex=" + this.getPlaylistIndex() + ")";
    }
}
