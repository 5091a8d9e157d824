/*
 * Abstract accessors only, so each subclass supplies its own values. getDuration returns a boxed
 * Double, so an implementation may return null where no duration is known.
 */
package com.lanrinex.videoglancer.persistence;

import java.util.List;

/**
 * What a video-info result and each of its playlist entries share, so the web page can list
 * either one the same way.
 */
public abstract class BaseInfo {

    public abstract List<Format> getFormats();

    public abstract Double getDuration();

    public abstract String getExt();

    public abstract String getExtractor();

    public abstract String getId();

    public abstract String getThumbnail();

    public abstract String getTitle();

    public abstract String getUrl();

    public abstract String getWebpageUrl();
}
