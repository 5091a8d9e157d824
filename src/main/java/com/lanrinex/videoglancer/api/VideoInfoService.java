/*
 * Declares one GET to api/info that sends the video URL as query parameter url and parses the
 * reply as VideoInfo.
 */
package com.lanrinex.videoglancer.api;

import com.lanrinex.videoglancer.persistence.VideoInfo;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VideoInfoService {
    @GET("api/info")
    Single<VideoInfo> fetchInfo(@Query("url") String url);
}
