// Stands in for Fetch2's Download: one enqueued request as Fetch reports it to listeners.
package com.tonyodev.fetch2;

import okhttp3.Call;

/**
 * Holds only a URL and a file, while Fetch2's Download also reports id, status and progress.
 */
public final class Download {

    private final String url;
    private final String file;

    /**
     * Set by cancelAll; read and written under the owning Fetch's lock, like call.
     */
    boolean cancelled;
    /**
     * The transfer in progress, null between attempts.
     */
    Call call;

    Download(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }
}
