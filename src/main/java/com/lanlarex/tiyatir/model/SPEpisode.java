/*
 * An episode model that also runs its offline download queue through PRDownloader. The episode
 * table is the shared state, and each state change is saved with createOrUpdate. startDownload
 * adds the episode to the queue with downloadState 1. scanDownload and runDownload then pick the
 * next episode to download; runDownload pauses any other state-2 entry, fetches an mp4 play config
 * and starts the transfer. Listener callbacks write states 1, 2 and 3 back to the table and post
 * EventBus messages. getPlayConfig uses the downloaded file when it exists and otherwise asks the
 * server.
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

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SPEpisode extends SPViewModel {

    /**
     * The persistence operations that getTable obtains from the application database as
     * episodeTable.
     */
    public interface Table {
        void createOrUpdate(SPEpisode... episodes);

        void delete(int id);

        SPEpisode one(int id);

        List<SPEpisode> downloaded(int movie_id);

        List<SPEpisode> downloadQueue();

        List<SPEpisode> downloadQueue(int downloadState);
    }

    public int movie_id;
    public String title; //短标题

    public List<Integer> resolutions; //支持的清晰度

    public int downloadId;
    public String downloadTitle;

    public int downloadOrder;
    public int downloadState; //1 等待下载 2 下载中 3 下载完成

    public String localPath;
    public SPMovie movie;

    /**
     * Only applies to one request: getPlayConfig clears it after each call, so the next call falls
     * back to the stored per-movie value.
     */
    public String require_resolution = null;

    public String require_format = "m3u8";
    public boolean isActive;

    public void getPlayConfig(SPCallback<SPPlayConfig> callback) {

        // If the downloaded file exists, playback uses it directly with a fixed resolution of 720,
        // and no server request is made.
        if (FileUtils.isFile(getLocalPath())) {
            SPPlayConfig config = new SPPlayConfig();
            config.url = getLocalPath();
            config.current_resolution = 720;
            config.resolution = new ArrayList<String>();
            config.resolution.add("720");
            callback.onSuccess(config);
            return;
        }

        // The resolution is chosen in order: an explicitly set value, then the stored
        // "last_resolution_<movie_id>", then a fallback. A null, "0" or non-numeric value becomes
        // "540"; for example, a stored "abc" fails to parse and becomes "540", while "1080" is
        // kept.
        if (require_resolution == null) {
            require_resolution = SPUtils.getLocalData("last_resolution_" + movie_id);
        }
        try {
            if (Integer.parseInt(require_resolution == null ? "0" : require_resolution) == 0) {
                require_resolution = "540";
            }
        } catch (Exception e) {
            require_resolution = "540";
        }

        SPApi.post(SPPlayConfig.class, "movie@episode.play-config").addParam("id", id)
                .addParam("require_format", require_format)
                .addParam("require_resolution", require_resolution == null ? "540" : require_resolution)
                .onOne(callback);

        // The override is cleared right after the request is sent, not when the response arrives.
        // require_format is not cleared, so an "mp4" set by runDownload stays on this instance.
        require_resolution = null;
    }

    public String getLocalPath() {
        return getLocalPathDir() + getLocalFileName();
    }

    public String getLocalPathDir() {
        return SPUtils.storagePath("Videos");
    }

    public String getLocalFileName() {
        // The name depends only on the id; for example, id 42 gives md5("42-episode") + ".s2".
        // Because it is stable, getPlayConfig and the downloader refer to the same file.
        return SPUtils.getMd5String(this.id + "-episode") + ".s2";
    }

    public void deleteDownload() {
        // The stored row supplies downloadId and localPath, because this instance may not carry
        // them. If there is no stored row, nothing is deleted or cancelled.
        SPEpisode item = getTable().one(id);
        if (item == null) {
            return;
        }
        getTable().delete(id);
        PRDownloader.cancel(item.downloadId);
        FileUtils.delete(item.localPath);
    }

    public boolean startDownload(SPMovie movie) {

        // The first time a movie's episode is queued, the movie row is saved and its poster
        // download is started.
        if (SPMovie.getTable().exist(movie.id) == null) {
            PRDownloader.download(movie.getPosterUrl("middle_movie"),
                    movie.getPosterLocalPathInfo("middle_movie")[0],
                    movie.getPosterLocalPathInfo("middle_movie")[1]).build().start(null);
            SPMovie.getTable().createOrUpdate(movie);
        }

        // Returns false, and changes nothing, when the episode is already in the table.
        if (getTable().one(id) != null) {
            return false;
        }

        // An existing downloadOrder is kept; otherwise the current timestamp is used.
        if (this.downloadOrder == 0) {
            this.downloadOrder = SPUtils.getTimestamp();
        }
        this.downloadState = 1;
        // The title is "<movie name> - <episode title>" when the movie has more than one episode,
        // and just the movie name otherwise.
        this.downloadTitle = movie.total_episode > 1 ? movie.name + " - " + this.title : movie.name;
        getTable().createOrUpdate(this);

        return true;
    }

    public static void scanDownload() {

        // Looks at the first state-2 entry. If PRDownloader reports it as RUNNING, nothing
        // changes; otherwise the entry is reset to 1 so it can be picked up again.
        List<SPEpisode> downloadList = getTable().downloadQueue(2);
        if (downloadList.size() > 0) {
            if (PRDownloader.getStatus(downloadList.get(0).downloadId) == Status.RUNNING) {
                return;
            }
            downloadList.get(0).downloadState = 1;
            getTable().createOrUpdate(downloadList.get(0));
        }

        List<SPEpisode> pendingList = getTable().downloadQueue(1);
        if (pendingList.size() == 0) {
            return;
        }

        // Starts only the first pending entry. Later entries wait until a completed download calls
        // scanDownload again.
        runDownload(pendingList.get(0));
    }

    public static void runDownload(SPEpisode episode) {

        // Every other state-2 entry that has a downloader id is paused and set back to 1.
        List<SPEpisode> downloadList = getTable().downloadQueue(2);
        if (downloadList.size() > 0) {
            for (SPEpisode item2 : downloadList) {
                if (item2.downloadId == 0) {
                    continue;
                }
                if (episode.id == item2.id) {
                    continue;
                }
                PRDownloader.pause(item2.downloadId);
                item2.downloadState = 1;
                getTable().createOrUpdate(item2);
            }
        }

        // For the same episode, this acts as a toggle: a PAUSED transfer resumes and a RUNNING one
        // pauses. Any other status with a nonzero id is cancelled, and a fresh download follows.
        if (episode.downloadId != 0 && PRDownloader.getStatus(episode.downloadId) == Status.PAUSED) {
            PRDownloader.resume(episode.downloadId);
            return;
        }
        if (episode.downloadId != 0 && PRDownloader.getStatus(episode.downloadId) == Status.RUNNING) {
            PRDownloader.pause(episode.downloadId);
            return;
        }
        if (episode.downloadId != 0) {
            PRDownloader.cancel(episode.downloadId);
        }

        // Downloads always request mp4 at 1080, regardless of the resolution used for streaming.
        episode.require_format = "mp4";
        episode.require_resolution = "1080";
        episode.getPlayConfig(config -> {

            // A positive play_range shows the vip_require message, and no download is started.
            if (config.play_range > 0) {
                SPUtils.showInfo(R.string.vip_require);
                return;
            }

            episode.downloadId = PRDownloader.download(config.url, episode.getLocalPathDir(), episode.getLocalFileName())
                    .build()
                    .setOnStartOrResumeListener(() -> {
                        episode.downloadState = 2;
                        getTable().createOrUpdate(episode);
                        EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.DownloadState, "id", episode.id));
                    })
                    .setOnPauseListener(() -> {
                        episode.downloadState = 1;
                        getTable().createOrUpdate(episode);
                        EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.DownloadState, "id", episode.id));
                    })
                    .setOnProgressListener(progress -> {
                        // The division is done in float. For example, 250 of 1000 bytes gives
                        // 25.0, and a totalBytes of 0 yields Infinity or NaN instead of throwing.
                        float value = (float) (progress.currentBytes * 100L) / progress.totalBytes;
                        // lastProgressTime is static and shared by all downloads. Progress
                        // messages are therefore sent at most once every 500 ms across all
                        // downloads together.
                        if (SPUtils.lastProgressTime < System.currentTimeMillis()) {
                            SPMessage message = new SPMessage(SPConstant.MessageType.DownloadProgress);
                            message.info.put("id", episode.id);
                            message.info.put("progress", value);
                            message.info.put("info", progress);
                            EventBus.getDefault().post(message);
                            SPUtils.lastProgressTime = System.currentTimeMillis() + 500;
                        }
                    })
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            // localPath is set right after start() returns. If no file is found at
                            // that path, completion is ignored and the state stays at 2.
                            if (!SPUtils.fileExist(episode.localPath)) {
                                return;
                            }

                            episode.downloadState = 3;
                            getTable().createOrUpdate(episode);
                            // The next pending download is started before SPDataSource.encrypt
                            // runs on the finished file.
                            scanDownload();

                            SPDataSource.encrypt(episode.localPath, "s2");
                            EventBus.getDefault().post(
                                    new SPMessage(SPConstant.MessageType.DownloadState, "id", episode.id));
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            episode.downloadState = 1;
                            getTable().createOrUpdate(episode);
                            // A failed download stays paused until the user starts it again: it is not
                            // restarted at once, which would retry it without end.
                            EventBus.getDefault().post(
                                    new SPMessage(SPConstant.MessageType.DownloadState, "id", episode.id));
                        }
                    });
            // The path and state 2 are saved right after start. The start or resume listener
            // writes state 2 as well.
            episode.localPath = episode.getLocalPath();
            episode.downloadState = 2;
            getTable().createOrUpdate(episode);
        });
    }

    public static Table getTable() {
        return SPApplication.database.episodeTable();
    }

}
