package com.lanrinex.videoglancer.persistence;

import java.util.List;

import b.d.b.d_2;

import com.google.a.a.c_2;

/**
 * Metadata for one video as read from the info response. Each field takes the key named in its
 * annotation, so the snake_case key, not the Java name, is what must match the incoming data.
 */
public final class VideoInfoEntry extends BaseInfo {
    @c_2(a = "abr")
    private Integer abr;

    @c_2(a = "acodec")
    private String acodec;

    @c_2(a = "age_limit")
    private Integer ageLimit;

    @c_2(a = "average_rating")
    private Double averageRating;

    @c_2(a = "categories")
    private List<String> categories;

    @c_2(a = "description")
    private String description;

    @c_2(a = "dislike_count")
    private Integer dislikeCount;

    @c_2(a = "display_id")
    private String displayId;

    /**
     * Double, so the value may be null or fractional.
     */
    @c_2(a = "duration")
    private Double duration;

    @c_2(a = "ext")
    private String ext;

    @c_2(a = "extractor")
    private String extractor;

    @c_2(a = "extractor_key")
    private String extractorKey;

    @c_2(a = "format")
    private String format;

    @c_2(a = "format_id")
    private String formatId;

    @c_2(a = "format_note")
    private String formatNote;

    /**
     * Compared and hashed as a List, so the same formats in a different order make two entries
     * unequal.
     */
    @c_2(a = "formats")
    private List<Format> formats;

    /**
     * Primitive int: it stays 0 when never assigned, so a missing height cannot be told apart from
     * a height of 0. The same holds for width.
     */
    @c_2(a = "height")
    private int height;

    @c_2(a = "id")
    private String id;

    @c_2(a = "license")
    private String license;

    @c_2(a = "like_count")
    private Integer likeCount;

    @c_2(a = "player_url")
    private String playerUrl;

    @c_2(a = "protocol")
    private String protocol;

    @c_2(a = "resolution")
    private String resolution;

    @c_2(a = "tags")
    private List<String> tags;

    @c_2(a = "thumbnail")
    private String thumbnail;

    /**
     * The element type is Object, so equality depends on whatever objects end up in the list.
     */
    @c_2(a = "thumbnails")
    private List<Object> thumbnails;

    @c_2(a = "title")
    private String title;

    @c_2(a = "upload_date")
    private String uploadDate;

    @c_2(a = "uploader")
    private String uploader;

    @c_2(a = "uploader_id")
    private String uploaderId;

    @c_2(a = "uploader_url")
    private String uploaderUrl;

    @c_2(a = "url")
    private String url;

    @c_2(a = "vcodec")
    private String vcodec;

    @c_2(a = "view_count")
    private Integer viewCount;

    @c_2(a = "webpage_url")
    private String webpageUrl;

    @c_2(a = "webpage_url_basename")
    private String webpageUrlBasename;

    @c_2(a = "width")
    private int width;

    /**
     * Boolean rather than boolean: null means no value was given, which is kept apart from false.
     */
    @c_2(a = "is_live")
    private Boolean isLive;

    /**
     * Declared as Object, so equals and hashCode defer to whatever runtime type ends up here.
     */
    @c_2(a = "playlist")
    private Object playlist;

    @c_2(a = "playlist_index")
    private Object playlistIndex;

    /**
     * Value equality over every field declared here, including the primitive height and width,
     * which are compared with ==. hashCode folds in exactly the same fields. The two must change
     * together, or equal entries could land in different hash buckets.
     */
    @Override
    public boolean equals(Object other) {
        // The same reference is equal at once. A null or an object of another type fails the
        // instanceof test and returns false.
        if (this != other) {
            if (other instanceof VideoInfoEntry) {
                VideoInfoEntry videoInfo = (VideoInfoEntry) other;
                if (d_2.a(this.getAbr(), videoInfo.getAbr())
                        && d_2.a((Object) this.getAcodec(), (Object) videoInfo.getAcodec())
                        && d_2.a(this.getAgeLimit(), videoInfo.getAgeLimit())
                        && d_2.a(this.getAverageRating(), videoInfo.getAverageRating())
                        && d_2.a(this.getCategories(), videoInfo.getCategories())
                        && d_2.a((Object) this.getDescription(), (Object) videoInfo.getDescription())
                        && d_2.a(this.getDislikeCount(), videoInfo.getDislikeCount())
                        && d_2.a((Object) this.getDisplayId(), (Object) videoInfo.getDisplayId())
                        && d_2.a(this.getDuration(), videoInfo.getDuration())
                        && d_2.a((Object) this.getExt(), (Object) videoInfo.getExt())
                        && d_2.a((Object) this.getExtractor(), (Object) videoInfo.getExtractor())
                        && d_2.a(
                            (Object) this.getExtractorKey(), (Object) videoInfo.getExtractorKey())
                        && d_2.a((Object) this.getFormat(), (Object) videoInfo.getFormat())
                        && d_2.a((Object) this.getFormatId(), (Object) videoInfo.getFormatId())
                        && d_2.a((Object) this.getFormatNote(), (Object) videoInfo.getFormatNote())
                        && d_2.a(this.getFormats(), videoInfo.getFormats())
                        && this.getHeight() == videoInfo.getHeight()
                        && d_2.a((Object) this.getId(), (Object) videoInfo.getId())
                        && d_2.a((Object) this.getLicense(), (Object) videoInfo.getLicense())
                        && d_2.a(this.getLikeCount(), videoInfo.getLikeCount())
                        && d_2.a(
                            (Object) this.getPlayerUrl(), (Object) videoInfo.getPlayerUrl())
                        && d_2.a((Object) this.getProtocol(), (Object) videoInfo.getProtocol())
                        && d_2.a((Object) this.getResolution(), (Object) videoInfo.getResolution())
                        && d_2.a(this.getTags(), videoInfo.getTags())
                        && d_2.a((Object) this.getThumbnail(), (Object) videoInfo.getThumbnail())
                        && d_2.a(this.getThumbnails(), videoInfo.getThumbnails())
                        && d_2.a((Object) this.getTitle(), (Object) videoInfo.getTitle())
                        && d_2.a((Object) this.getUploadDate(), (Object) videoInfo.getUploadDate())
                        && d_2.a((Object) this.getUploader(), (Object) videoInfo.getUploader())
                        && d_2.a((Object) this.getUploaderId(), (Object) videoInfo.getUploaderId())
                        && d_2.a((Object) this.getUploaderUrl(), (Object) videoInfo.getUploaderUrl())
                        && d_2.a((Object) this.getUrl(), (Object) videoInfo.getUrl())
                        && d_2.a((Object) this.getVcodec(), (Object) videoInfo.getVcodec())
                        && d_2.a(this.getViewCount(), videoInfo.getViewCount())
                        && d_2.a(this.getWebpageUrl(), videoInfo.getWebpageUrl())
                        && d_2.a(this.getWebpageUrlBasename(), videoInfo.getWebpageUrlBasename())
                        && this.getWidth() == videoInfo.getWidth()
                        && d_2.a(this.isLive(), videoInfo.isLive())
                        && d_2.a(this.getPlaylist(), videoInfo.getPlaylist())
                        && d_2.a(this.getPlaylistIndex(), videoInfo.getPlaylistIndex())) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A 31-multiplier fold in field order, where a null field adds 0. Example: abr = 5 gives 5
        // * 31 = 155, then a null acodec gives (155 + 0) * 31 = 4805. Int arithmetic wraps on
        // overflow, which changes the value but keeps it consistent between equal entries.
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
        // The primitive height is added after the multiply, so this step is ((r + formatsHash) *
        // 31 + height) * 31. With r = 0, formatsHash = 1 and height = 2, that is (31 + 2) * 31 =
        // 1023.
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
        // Width is folded in the same way as height.
        iResult = ((iResult + (webpageUrlBasename != null ? webpageUrlBasename.hashCode() : 0))
                * 31) + this.getWidth();
        iResult *= 31;
        Boolean isLive = this.isLive();
        iResult = (iResult + (isLive != null ? isLive.hashCode() : 0)) * 31;
        Object playlist = this.getPlaylist();
        iResult = (iResult + (playlist != null ? playlist.hashCode() : 0)) * 31;
        Object playlistIndex = this.getPlaylistIndex();
        // The last field is added without a final multiply.
        return iResult + (playlistIndex != null ? playlistIndex.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Prints every field under the label "Entry" rather than the class name; description and
        // formats can make the text long.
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

    @Override
    public List<Format> getFormats() {
        return formats;
    }

    public int getHeight() {
        return height;
    }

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

    @Override
    public String getThumbnail() {
        return thumbnail;
    }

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
     * Can return null, so callers that need a yes or no must decide what null means.
     */
    public Boolean isLive() {
        return isLive;
    }

    public Object getPlaylist() {
        return this.playlist;
    }

    public Object getPlaylistIndex() {
        return this.playlistIndex;
    }

}
