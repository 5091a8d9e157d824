// Stands in for Fetch2's Fetch. Each request's URL is saved to its file through the downloader's
// OkHttpClient, at most the concurrent limit at a time. Listeners and the enqueue callbacks are
// called on the main thread, none after close.
package com.tonyodev.fetch2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2okhttp.OkHttpDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class Fetch {

    private final OkHttpDownloader downloader;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Downloads not yet completed, failed or cancelled. Guarded by this.
     */
    private final List<Download> downloads = new ArrayList<>();
    private boolean paused;
    private volatile boolean closed;

    private Fetch(final Builder builder) {
        downloader = builder.downloader;
        executor = Executors.newFixedThreadPool(builder.concurrentLimit, runnable -> {
            Thread thread = new Thread(runnable, "fetch-" + builder.namespace);
            thread.setDaemon(true);
            return thread;
        });
    }

    public void addListener(FetchListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FetchListener listener) {
        listeners.remove(listener);
    }

    /**
     * The service enqueues only on a Fetch it has just built, so no error is reported to func2.
     */
    public void enqueue(List<Request> requests, final Func<List<Download>> func,
                        final Func<Error> func2) {
        final List<Download> queued = new ArrayList<>();
        for (Request request : requests) {
            queued.add(new Download(request.url, request.file));
        }
        synchronized (this) {
            downloads.addAll(queued);
        }
        post(() -> func.call(queued));
        for (final Download download : queued) {
            post(() -> {
                for (FetchListener listener : listeners) {
                    listener.onQueued(download);
                }
            });
            executor.execute(() -> run(download));
        }
    }

    /**
     * Running transfers stop and start over on resume; queued ones wait.
     */
    public synchronized void pause() {
        paused = true;
        for (Download download : downloads) {
            if (download.call != null) {
                download.call.cancel();
            }
        }
    }

    public synchronized void resume() {
        paused = false;
        notifyAll();
    }

    public void cancelAll() {
        final List<Download> cancelled;
        synchronized (this) {
            cancelled = new ArrayList<>(downloads);
            downloads.clear();
            for (Download download : cancelled) {
                download.cancelled = true;
                if (download.call != null) {
                    download.call.cancel();
                }
            }
            notifyAll();
        }
        for (final Download download : cancelled) {
            post(() -> {
                for (FetchListener listener : listeners) {
                    listener.onCancelled(download);
                }
            });
        }
    }

    public void close() {
        synchronized (this) {
            closed = true;
            for (Download download : downloads) {
                if (download.call != null) {
                    download.call.cancel();
                }
            }
            downloads.clear();
            notifyAll();
        }
        listeners.clear();
        executor.shutdown();
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Runs on a pool thread until the download completes, fails or is cancelled; a pause cancels
     * the transfer and it is tried again after resume.
     */
    private void run(final Download download) {
        while (true) {
            Call call;
            synchronized (this) {
                while (paused && !download.cancelled && !closed) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (download.cancelled || closed) {
                    return;
                }
                call = downloader.newCall(download.getUrl());
                download.call = call;
            }
            boolean failed = false;
            try {
                transfer(download, call);
            } catch (IOException e) {
                failed = true;
            }
            synchronized (this) {
                download.call = null;
                if (download.cancelled || closed) {
                    return;
                }
                // Only a pause cancels a call and leaves the download listed; a resume may
                // already have come by now.
                if (failed && call.isCanceled()) {
                    continue;
                }
                downloads.remove(download);
            }
            final boolean error = failed;
            post(() -> {
                for (FetchListener listener : listeners) {
                    if (error) {
                        listener.onError(download);
                    } else {
                        listener.onCompleted(download);
                    }
                }
            });
            return;
        }
    }

    /**
     * Writes the response body to the download's file, reporting progress at most once a second.
     * A response other than 2xx is an error.
     */
    private void transfer(final Download download, Call call) throws IOException {
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + download.getUrl());
            }
            File file = new File(download.getFile());
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            ResponseBody body = response.body();
            long total = body.contentLength();
            long start = System.currentTimeMillis();
            long lastReport = start;
            long done = 0;
            // Each attempt writes the file again from its first byte, so a download restarted
            // after a pause starts over, while Fetch2 continues a partial file with a range
            // request.
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= 1000) {
                        lastReport = now;
                        final long bytesPerSecond = done * 1000 / (now - start);
                        // -1 when the length or the speed is unknown.
                        final long eta = total > 0 && bytesPerSecond > 0
                                ? (total - done) * 1000 / bytesPerSecond : -1;
                        post(() -> {
                            for (FetchListener listener : listeners) {
                                listener.onProgress(download, eta, bytesPerSecond);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Runs the callback on the main thread unless Fetch has been closed by then.
     */
    private void post(final Runnable callback) {
        mainHandler.post(() -> {
            if (!closed) {
                callback.run();
            }
        });
    }

    public static final class Builder {

        private final String namespace;
        private int concurrentLimit = 1;
        private OkHttpDownloader downloader;

        /**
         * The context is unused because downloads live only in memory, while Fetch2 keeps them in
         * a database it opens through the context.
         */
        public Builder(Context context, String namespace) {
            this.namespace = namespace;
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            concurrentLimit = limit;
            return this;
        }

        public Builder setDownloader(OkHttpDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Fetch build() {
            return new Fetch(this);
        }
    }
}
