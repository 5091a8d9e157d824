/*
 * Holds a title, url, folder, duration, size and updatedAt value, all set by the six-argument
 * constructor; the no-argument constructor leaves strings null and numbers 0. Only duration has a
 * setter, though the package-private fields let same-package code write any of them.
 */
package com.lanrinex.videoglancer.persistence;

@SuppressWarnings("unused")
public class PlaybackRecord {

    String title;

    long duration;

    String url;

    long size;

    long updatedAt;

    String folder;

    public PlaybackRecord() {
    }

    public PlaybackRecord(String title, long duration, String url, long size, long updatedAt, String folder) {
        this.title = title;
        this.duration = duration;
        this.url = url;
        this.size = size;
        this.updatedAt = updatedAt;
        this.folder = folder;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getFolder() {
        return folder;
    }
}
