package com.lanrinex.videoglancer.persistence;

@SuppressWarnings("unused")
public class PlaybackRecord {

    String title;

    long position;

    String url;

    long duration;

    long updatedAt;

    String site;

    public PlaybackRecord() {
    }

    public PlaybackRecord(String title, long position, String url, long duration, long updatedAt, String site) {
        this.title = title;
        this.position = position;
        this.url = url;
        this.duration = duration;
        this.updatedAt = updatedAt;
        this.site = site;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getDuration() {
        return duration;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getSite() {
        return site;
    }
}
