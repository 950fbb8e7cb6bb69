/*
 * A book chapter that finds a playable URL and manages its own offline download, with download
 * rows kept in a database table and transfers run by PRDownloader. startDownload only adds a row
 * in state 1. scanDownload or runDownload must then be called to start a transfer. runDownload
 * pauses other running rows, fetches the play config and starts the download. Its listeners write
 * states 2 (running), 1 (waiting or paused) and 3 (finished) back to the table and post
 * DownloadState or DownloadProgress messages on EventBus. When a download completes, scanDownload
 * is called again, so queued chapters are fetched one after another.
 */
package com.lanlarex.tiyatir.model;

import com.blankj.utilcode.util.FileUtils;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.Status;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.general.SPApplication;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPCallback;
import com.lanlarex.tiyatir.helper.SPDataSource;
import com.lanlarex.tiyatir.helper.SPUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("WeakerAccess")
public class SPBookChapter extends SPMedia {

    /**
     * Persistence contract for chapter download rows; getTable returns the implementation held by
     * the application database.
     */
    public interface Table {
        SPBookChapter one(int id);

        void createOrUpdate(SPBookChapter... items);

        void delete(int id);

        List<SPBookChapter> downloadQueue();

        List<SPBookChapter> downloadQueue(int state);

        List<SPBookChapter> downloaded(int state);
    }

    public int book_id;
    public boolean isActive;
    public int comment_count;
    public int view_count;
    public String preview_url;

    /**
     * PRDownloader handle for this chapter; 0 means no transfer has been created, and runDownload
     * checks for that.
     */
    public int downloadId;
    public int downloadState;
    /**
     * Set to the current timestamp the first time the chapter is queued, unless it already holds a
     * value.
     */
    public int downloadOrder;
    public String downloadTitle;
    public String localPath;

    /**
     * Picks the URL in this order: preview URL, then the local file if it exists, then the cached
     * playConfig, and only then an API request. The super call runs first, before any of these
     * checks.
     */
    @Override
    public void getPlayConfig(SPCallback<SPPlayConfig> callback) {
        super.getPlayConfig(callback);

        if (this.preview_url != null) {
            var info = new SPPlayConfig();
            info.url = this.preview_url;
            callback.onSuccess(info);
            return;
        }
        if (FileUtils.isFile(this.getLocalPath())) {
            var info = new SPPlayConfig();
            info.url = this.getLocalPath();
            callback.onSuccess(info);
            return;
        }
        if (this.playConfig != null) {
            callback.onSuccess(this.playConfig);
            return;
        }
        SPApi.post(SPPlayConfig.class, "vbook@chapter.play-config")
                .addParam("id", this.id)
                .onOne(callback);
    }

    //region 离线下载

    public String getLocalPath() {
        return this.getLocalPathDir() + this.getLocalFileName();
    }

    public String getLocalPathDir() {
        return SPUtils.storagePath("Audios");
    }

    public String getLocalFileName() {
        // The name depends only on the id, so a chapter always maps to the same file; for id 42 it
        // is the MD5 of "42-chapter" plus ".mp3".
        return SPUtils.getMd5String(this.id + "-chapter") + ".mp3";
    }

    /**
     * Reads downloadId and localPath from the stored row rather than from this object, which may
     * be a copy without them; does nothing if no row exists.
     */
    public void deleteDownload() {
        var item = this.getTable().one(this.id);
        if (item == null) {
            return;
        }
        this.getTable().delete(this.id);
        PRDownloader.cancel(item.downloadId);
        FileUtils.delete(item.localPath);
    }

    /**
     * Saves the book and starts a download of its poster only the first time one of its chapters
     * is queued. Returns false if the chapter is already in the table. Otherwise it stores the
     * chapter in state 1 with a title such as "A - B" for book "A" and chapter "B", but starts no
     * transfer.
     */
    public boolean startDownload(SPBook book) {
        if (SPBook.getTable().exist(book.id) == null) {
            PRDownloader.download(book.getPosterUrl("middle_5_4"),
                    book.getPosterLocalPathInfo("middle_5_4")[0],
                    book.getPosterLocalPathInfo("middle_5_4")[1]
            ).build().start(null);
            SPBook.getTable().createOrUpdate(book);
        }
        if (this.getTable().one(this.id) != null) {
            return false;
        }

        if (this.downloadOrder == 0) {
            this.downloadOrder = SPUtils.getTimestamp();
        }
        this.downloadState = 1;
        this.downloadTitle = book.name + " - " + this.name;
        this.getTable().createOrUpdate(this);

        return true;
    }

    /**
     * Only the first running row is checked. If PRDownloader no longer reports it as RUNNING, it
     * is put back to state 1, so the lookup below may pick it up again. Only the first waiting row
     * is started.
     */
    public static void scanDownload() {
        var running = getTable().downloadQueue(2);
        if (running.size() > 0) {
            if (PRDownloader.getStatus(running.get(0).downloadId) == Status.RUNNING) {
                return;
            }
            running.get(0).downloadState = 1;
            getTable().createOrUpdate(running.get(0));
        }

        var todo = getTable().downloadQueue(1);
        if (todo.size() == 0) {
            return;
        }

        runDownload(todo.get(0));
    }

    /**
     * Chapters with a preview URL are never downloaded. Every other running row that has a handle
     * is paused first, so at most this one transfers.
     */
    public static void runDownload(SPBookChapter downloadItem) {
        if (downloadItem.preview_url != null) {
            return;
        }
        var running = getTable().downloadQueue(2);
        if (running.size() > 0) {
            for (var o : running) {
                if (o.downloadId == 0) {
                    continue;
                }
                if (downloadItem.id == o.id) {
                    continue;
                }
                PRDownloader.pause(o.downloadId);
                o.downloadState = 1;
                getTable().createOrUpdate(o);
            }
        }

        // An existing handle works as a toggle: a paused handle is resumed, a running one is
        // paused, and any other status is cancelled before a fresh download starts.
        if (downloadItem.downloadId != 0 && PRDownloader.getStatus(downloadItem.downloadId) == Status.PAUSED) {
            PRDownloader.resume(downloadItem.downloadId);
            return;
        }
        if (downloadItem.downloadId != 0 && PRDownloader.getStatus(downloadItem.downloadId) == Status.RUNNING) {
            PRDownloader.pause(downloadItem.downloadId);
            return;
        }
        if (downloadItem.downloadId != 0) {
            PRDownloader.cancel(downloadItem.downloadId);
        }

        downloadItem.getPlayConfig(info -> {
            // A positive play_range shows the vip_require message, and no download is started.
            if (info.play_range > 0) {
                SPUtils.showInfo(R.string.vip_require);
                return;
            }
            downloadItem.downloadId = PRDownloader.download(info.url, downloadItem.getLocalPathDir(),
                    downloadItem.getLocalFileName()
            ).build().setOnStartOrResumeListener(() -> {
                downloadItem.downloadState = 2;
                getTable().createOrUpdate(downloadItem);
                EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.DownloadState,
                        "id", downloadItem.id,
                        "model", "vbook@chapter"
                ));
            }).setOnPauseListener(() -> {
                downloadItem.downloadState = 1;
                getTable().createOrUpdate(downloadItem);
                EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.DownloadState,
                        "id", downloadItem.id,
                        "model", "vbook@chapter"
                ));
            }).setOnProgressListener(progress -> {
                // Percentage of bytes received; 250 of 1000 bytes gives 25.0.
                var value = (float) (progress.currentBytes * 100) / progress.totalBytes;
                // lastProgressTime is shared through SPUtils, so all downloads together post at
                // most one progress message every 500 ms.
                if (SPUtils.lastProgressTime < System.currentTimeMillis()) {
                    var res = new SPMessage(SPConstant.MessageType.DownloadProgress);
                    res.info.put("id", downloadItem.id);
                    res.info.put("progress", value);
                    res.info.put("info", progress);
                    res.info.put("model", "vbook@chapter");
                    EventBus.getDefault().post(res);
                    SPUtils.lastProgressTime = System.currentTimeMillis() + 500;
                }
            }).start(new OnDownloadListener() {
                @Override
                public void onDownloadComplete() {
                    // localPath is filled in after start returns; if the file is missing, the row
                    // stays in its current state.
                    if (!SPUtils.fileExist(downloadItem.localPath)) {
                        return;
                    }
                    downloadItem.downloadState = 3;
                    getTable().createOrUpdate(downloadItem);
                    // Starts the next waiting chapter before the finished file is encrypted.
                    scanDownload();
                    SPDataSource.encrypt(downloadItem.localPath, "s2");
                    EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.DownloadState,
                            "id", downloadItem.id,
                            "model", "vbook@chapter"
                    ));
                }

                @Override
                public void onError(com.downloader.Error error) {
                    downloadItem.downloadState = 1;
                    getTable().createOrUpdate(downloadItem);
                    // A failed download stays paused until the user starts it again: it is not
                    // restarted at once, which would retry it without end.
                    EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.DownloadState,
                            "id", downloadItem.id,
                            "model", "vbook@chapter"
                    ));
                }
            });
            // State 2 is written at once rather than waiting for the start listener, so the
            // listeners and later scans see the stored path and running state.
            downloadItem.localPath = downloadItem.getLocalPath();
            downloadItem.downloadState = 2;
            getTable().createOrUpdate(downloadItem);
        });
    }

    //endregion

    public static Table getTable() {
        return SPApplication.database.chapterTable();
    }

    @Override
    public SPBookChapter deepCopy() {
        // Copies through Java serialization; if that fails, a new blank chapter is returned
        // instead of null.
        var data = new SPBookChapter();
        try {
            var bo = new ByteArrayOutputStream();
            var oo = new ObjectOutputStream(bo);
            oo.writeObject(this);
            var bi = new ByteArrayInputStream(bo.toByteArray());
            var oi = new ObjectInputStream(bi);
            data = (SPBookChapter) oi.readObject();
        } catch (Exception ignored) {
        }

        return data;
    }

    @Override
    public String getModelName() {
        // Same model key that is posted in this class's EventBus messages.
        return "vbook@chapter";
    }

}
