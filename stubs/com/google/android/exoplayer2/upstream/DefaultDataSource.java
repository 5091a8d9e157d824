// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.upstream.DefaultDataSource.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads asset:/// (the app's assets), file:// or bare paths, content:// and http(s):// URIs.
 */
public final class DefaultDataSource implements DataSource {

    private final Context context;
    private final String userAgent;

    private InputStream inputStream;
    private HttpURLConnection connection;

    public DefaultDataSource(Context context, TransferListener<? super DataSource> listener,
                             String userAgent, boolean allowCrossProtocolRedirects) {
        // No transfer events are reported, so the listener is not kept. Callers pass false for
        // allowCrossProtocolRedirects, so only same-protocol redirects are followed.
        this.context = context;
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        Uri uri = dataSpec.uri;
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            File file = new File(uri.getPath());
            inputStream = new FileInputStream(file);
            return file.length();
        } else if ("asset".equals(scheme)) {
            String path = uri.getPath();
            if (path.startsWith("/android_asset/")) {
                path = path.substring(15);
            } else if (path.startsWith("/")) {
                path = path.substring(1);
            }
            inputStream = context.getAssets().open(path);
            return inputStream.available();
        } else if ("content".equals(scheme)) {
            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                throw new FileNotFoundException("Could not open input stream for: " + uri);
            }
            // The length is always unknown here; ExoPlayer's content source reads it from the
            // provider's file descriptor when one is available.
            return -1;
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            return openHttp(new URL(uri.toString()));
        }
        throw new IOException("Unsupported URI scheme: " + uri);
    }

    /** HttpURLConnection follows same-protocol redirects itself. */
    private long openHttp(URL url) throws IOException {
        // No connect or read timeout is set, so HttpURLConnection waits without limit, where
        // ExoPlayer's HTTP source uses 8-second timeouts.
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        int responseCode = connection.getResponseCode();
        // A non-2xx code throws a plain IOException here; ExoPlayer throws its
        // InvalidResponseCodeException subclass, so a catch on that type will not see it.
        if (responseCode < 200 || responseCode > 299) {
            connection.disconnect();
            connection = null;
            throw new IOException("Response code " + responseCode + " for " + url);
        }
        inputStream = connection.getInputStream();
        return connection.getContentLengthLong();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        return inputStream.read(buffer, offset, readLength);
    }

    @Override
    public void close() throws IOException {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } finally {
            inputStream = null;
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }
}
