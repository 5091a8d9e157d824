// Stands in for Fetch2's FetchListener. Fetch calls these on the main thread.
package com.tonyodev.fetch2;

/**
 * Fetch2's FetchListener also has callbacks for pause, resume and removal.
 */
public interface FetchListener {

    void onQueued(Download download);

    void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond);

    void onError(Download download);

    void onCancelled(Download download);

    void onCompleted(Download download);
}
