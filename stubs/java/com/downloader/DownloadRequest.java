// Stand-in for PRDownloader's DownloadRequest (com.downloader), not served by any registry: one
// download of a URL into a file, with only the members this app calls. Own code.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Callbacks are delivered on the main thread, and none after the download is paused or cancelled. */
public class DownloadRequest {
    public interface OnStartOrResumeListener {
        void onStartOrResume();
    }

    public interface OnPauseListener {
        void onPause();
    }

    public interface OnProgressListener {
        void onProgress(Progress progress);
    }

    /**
     * The library's builder also takes settings such as headers and read and connect timeouts.
     * Here it only returns the request, and transfer uses fixed 15 s connect and 30 s read
     * timeouts.
     */
    public static final class Builder {
        private final DownloadRequest request;

        Builder(DownloadRequest request) {
            this.request = request;
        }

        public DownloadRequest build() {
            return request;
        }
    }

    private final String url;
    private final File file;
    private final File part;
    private final int id;
    private final Handler main = new Handler(Looper.getMainLooper());
    volatile Status status = Status.RUNNING;
    /** Bumped by pause and cancel: a transfer started under an older value stops. */
    private volatile int run;
    private volatile boolean cancelled;
    private OnStartOrResumeListener onStartOrResume;
    private OnPauseListener onPause;
    private OnProgressListener onProgress;
    private OnDownloadListener onDownload;

    DownloadRequest(String url, File file) {
        this.url = url;
        this.file = file;
        part = new File(file.getPath() + ".part");
        int h = (url + '\n' + file.getAbsolutePath()).hashCode();
        id = h == 0 ? 1 : h;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResume = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPause = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgress = listener;
        return this;
    }

    /** Starts the download (listener may be null) and returns its id; an id already under way goes on unchanged. */
    public int start(OnDownloadListener listener) {
        onDownload = listener;
        if (PRDownloader.active.putIfAbsent(id, this) == null) launch();
        return id;
    }

    private void launch() {
        int token = ++run;
        status = Status.RUNNING;
        PRDownloader.submit(() -> transfer(token));
    }

    void pause() {
        if (status != Status.RUNNING) return;
        status = Status.PAUSED;
        run++;
        main.post(() -> {
            if (onPause != null) onPause.onPause();
        });
    }

    void resume() {
        if (status == Status.PAUSED) launch();
    }

    void cancel() {
        cancelled = true;
        status = Status.UNKNOWN;
        run++;
        part.delete();
    }

    private void post(int token, Runnable callback) {
        main.post(() -> {
            if (token == run) callback.run();
        });
    }

    private void transfer(int token) {
        // One transfer per file at a time: a new request for the same file waits for an old one to stop.
        synchronized (PRDownloader.lock(part)) {
            if (token != run) return;
            HttpURLConnection c = null;
            try {
                File dir = file.getParentFile();
                if (dir != null) dir.mkdirs();
                post(token, () -> {
                    if (onStartOrResume != null) onStartOrResume.onStartOrResume();
                });
                long have = part.length();
                c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(15_000);
                c.setReadTimeout(30_000);
                if (have > 0) c.setRequestProperty("Range", "bytes=" + have + "-");
                int code = c.getResponseCode();
                if (code == 416 && have > 0) {
                    // The part file already holds the whole file.
                } else if (code >= 400) {
                    fail(token, code + " " + c.getResponseMessage());
                    return;
                } else {
                    if (code != 206) have = 0; // the server sends the whole file: start over
                    long length = c.getContentLengthLong();
                    long total = length < 0 ? 0 : have + length;
                    try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part, have > 0)) {
                        byte[] buffer = new byte[32 * 1024];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            if (token != run) return;
                            out.write(buffer, 0, n);
                            have += n;
                            Progress progress = new Progress(have, total);
                            post(token, () -> {
                                if (onProgress != null) onProgress.onProgress(progress);
                            });
                        }
                    }
                    if (token != run) return;
                }
                file.delete();
                if (!part.renameTo(file)) throw new IOException("cannot rename " + part + " to " + file);
                PRDownloader.active.remove(id, this);
                status = Status.UNKNOWN;
                post(token, () -> {
                    if (onDownload != null) onDownload.onDownloadComplete();
                });
            } catch (IOException e) {
                if (token == run) fail(token, e.toString());
            } finally {
                if (c != null) c.disconnect();
                if (cancelled) part.delete();
            }
        }
    }

    private void fail(int token, String message) {
        PRDownloader.active.remove(id, this);
        status = Status.UNKNOWN;
        post(token, () -> {
            if (onDownload != null) onDownload.onError(new Error(message));
        });
    }
}
