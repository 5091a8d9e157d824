/*
 * Wraps one URLConnection, created in the constructor without contacting the server. connect and
 * getInputStream pass straight through, and getInputStream connects by itself if connect was not
 * called.
 */
package com.lanrinex.videoglancer.stream;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * The connection SegmentDownloader reads a URL through.
 */
public final class DownloadSource {
    private final URLConnection connection;

    public DownloadSource(URL url) throws IOException {
        this.connection = url.openConnection();
    }

    public final void connect() throws IOException {
        connection.connect();
    }

    public final InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }
}
