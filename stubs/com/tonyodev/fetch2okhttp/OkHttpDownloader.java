// Stands in for fetch2okhttp's OkHttpDownloader: Fetch makes its transfers through the
// OkHttpClient given here.
package com.tonyodev.fetch2okhttp;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Unlike fetch2okhttp's class, it implements no Downloader interface and only makes OkHttp calls.
 */
public final class OkHttpDownloader {

    private final OkHttpClient client;

    public OkHttpDownloader(OkHttpClient client) {
        this.client = client;
    }

    /**
     * A GET call for the url, used by Fetch for one transfer.
     */
    public Call newCall(String url) {
        return client.newCall(new Request.Builder().url(url).build());
    }
}
