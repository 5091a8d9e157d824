package com.lanrinex.videoglancer.api;

import com.lanrinex.videoglancer.persistence.VideoInfo;

import f.c.f_2;
import f.c.t;

/**
 * Request shape only; the page address travels under the name "url".
 */
public interface VideoInfoService {
    @f_2(a = "api/info")
    a.b.f_2<VideoInfo> fetchInfo(@t(a = "url") String url);
}
