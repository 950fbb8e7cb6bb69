// Stand-in for PRDownloader (com.downloader), not served by any registry: a small working HTTP
// downloader with only the members this app calls. Own code, written from the app's callers.
package com.downloader;

import android.content.Context;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads run on a background pool, write to "name.part" beside the target (continued with a
 * Range request when that file is there), and are renamed to the target when complete. An id is
 * derived from url and target path, so the same file keeps its id across runs; finished, failed and
 * cancelled downloads are forgotten ({@link Status#UNKNOWN}).
 */
public final class PRDownloader {
    static final Map<Integer, DownloadRequest> active = new ConcurrentHashMap<>();
    private static final Map<String, Object> fileLocks = new ConcurrentHashMap<>();
    private static ExecutorService pool;

    private PRDownloader() {
    }

    /** Sets up the download threads; downloads started before this call set them up themselves. */
    public static synchronized void initialize(Context context) {
        if (pool == null) pool = Executors.newCachedThreadPool();
    }

    static void submit(Runnable task) {
        initialize(null);
        pool.execute(task);
    }

    static Object lock(File file) {
        return fileLocks.computeIfAbsent(file.getAbsolutePath(), k -> new Object());
    }

    public static DownloadRequest.Builder download(String url, String dirPath, String fileName) {
        return new DownloadRequest.Builder(new DownloadRequest(url, new File(dirPath, fileName)));
    }

    public static Status getStatus(int downloadId) {
        DownloadRequest r = active.get(downloadId);
        return r == null ? Status.UNKNOWN : r.status;
    }

    public static void pause(int downloadId) {
        DownloadRequest r = active.get(downloadId);
        if (r != null) r.pause();
    }

    public static void resume(int downloadId) {
        DownloadRequest r = active.get(downloadId);
        if (r != null) r.resume();
    }

    /** Stops the download and deletes its partial file. */
    public static void cancel(int downloadId) {
        DownloadRequest r = active.remove(downloadId);
        if (r != null) r.cancel();
    }
}
