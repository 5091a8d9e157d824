/*
 * Exposes one static way to fetch video information. A static initializer builds a Retrofit client
 * once, using Gson for JSON and RxJava2 to adapt calls. fetchInfo passes the URL to the generated
 * service, whose Single sends the request only when subscribed.
 */
package com.lanrinex.videoglancer.api;

import io.reactivex.Single;

import com.lanrinex.videoglancer.persistence.VideoInfo;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class VideoInfoClient {

    public static final VideoInfoClient INSTANCE = new VideoInfoClient();

    private static final VideoInfoService service;

    private VideoInfoClient() {
    }

    public static final Single<VideoInfo> fetchInfo(String url) {
        return service.fetchInfo(url);
    }


    static {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("videoinfo.base_url", "https://video-info.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(new OkHttpClient.Builder()
                        .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                        .build()
                )
                .build();

        service = retrofit.create(VideoInfoService.class);
    }


}
