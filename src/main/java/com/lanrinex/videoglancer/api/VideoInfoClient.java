package com.lanrinex.videoglancer.api;

import a.b.f_2;

import b.d.b.d_2;

import com.lanrinex.videoglancer.persistence.VideoInfo;

import d.x;

import f.a.a.h;
import f.n;

/**
 * A single client for the whole process. The private constructor keeps INSTANCE the only object,
 * and the service is built once when the class loads.
 */
public final class VideoInfoClient {

    public static final VideoInfoClient INSTANCE = new VideoInfoClient();

    private static final VideoInfoService service;

    private VideoInfoClient() {
    }

    public final f_2<VideoInfo> fetchInfo(String url) {
        return service.fetchInfo(url);
    }


    static {
        // This runs in the static block, so a failure here throws during class initialization and
        // leaves the class unusable for the rest of the process.
        n retrofit = new n.a_2()
                .a("https://video-info.example/")
                .a(h.a())
                .a(f.b.a.a_2.a())
                .a(new x.a_2()
                        .a(new d.b.a_2().a(d.b.a_2.a_3.NONE))
                        .a()
                )
                .a();

        Object create = retrofit.a(VideoInfoService.class);
        d_2.a(create, "retrofit.create(APIService::class.java)");

        service = (VideoInfoService) create;
    }


}
