/*
 * Holds one group of marks: seven string values such as name, location, url, site and webId, plus
 * an id and a count set after construction. The DAO stores count in its own column and changes it
 * through updateCount. Equality and hashing cover only the seven strings, compared null-safely, so
 * groups differing only in id or count are equal.
 */
package com.lanrinex.videoglancer.persistence;

import kotlin.jvm.internal.Intrinsics;

public final class MarkGroup {

    private String name;

    private String location;

    private String url;

    private String site;

    private String webId;

    private String playUrl;

    private String ext;

    public MarkGroup(String name,
                     String location,
                     String url,
                     String site,
                     String webId,
                     String playUrl,
                     String ext) {
        this.name = name;
        this.location = location;
        this.url = url;
        this.site = site;
        this.webId = webId;
        this.playUrl = playUrl;
        this.ext = ext;
    }

    public final String getName() {
        return name;
    }

    public final String getLocation() {
        return location;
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

    public final String getPlayUrl() {
        return playUrl;
    }

    public final String getExt() {
        return ext;
    }

    /**
     * Stays 0 until set; insert sends 0 as NULL so the table assigns an id.
     */
    private long id;

    public final long getId() {
        return id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    /**
     * Not a constructor argument; the DAO fills it from the count column and writes it on insert.
     */
    private int count;

    public final void setCount(int count) {
        this.count = count;
    }

    public final int getCount() {
        return this.count;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MarkGroup)) return false;
        MarkGroup myOther = (MarkGroup) other;
        return Intrinsics.areEqual(this.name, myOther.name) &&
                Intrinsics.areEqual(this.location, myOther.location) &&
                Intrinsics.areEqual(this.url, myOther.url) &&
                Intrinsics.areEqual(this.site, myOther.site) &&
                Intrinsics.areEqual(this.webId, myOther.webId) &&
                Intrinsics.areEqual(this.playUrl, myOther.playUrl) &&
                Intrinsics.areEqual(this.ext, myOther.ext);
    }

    @Override
    public int hashCode() {
        // A 31-multiplier fold over name, location, url, site, webId, playUrl and ext in that
        // order, each null counting as 0 and overflow wrapping; with every field null the result
        // is 0, and a group whose only non-null field is ext hashes to that string's own hash.
        String value = this.name;
        int nameHash = (value != null ? value.hashCode() : 0) * 31;
        value = this.location;
        int result = (nameHash + (value != null ? value.hashCode() : 0)) * 31;
        value = this.url;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.site;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.webId;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.playUrl;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.ext;
        return result + (value != null ? value.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "MarkGroup(name=" + this.name + ", location=" + this.location + ", url=" + this.url + ", site=" + this.site + ", webId=" + this.webId + ", playUrl=" + this.playUrl + ", ext=" + this.ext + ")";
    }
}
