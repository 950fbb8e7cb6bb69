// Stand-in for IjkExo2MediaPlayer (tv.danmaku.ijk.media.exo2), not served by any registry: the
// app's video/audio engine, here a plain stand-in that decodes and draws nothing but keeps the
// state and position its callers read and fires their listeners like an engine would. Own code.
package tv.danmaku.ijk.media.exo2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The media: every source lasts {@value #DEFAULT_DURATION_MS} ms unless its URL has a
 * {@code duration=<ms>} query parameter, and its video is {@value #VIDEO_WIDTH}x{@value #VIDEO_HEIGHT}.
 * <p>
 * prepareAsync reports, on the main looper, {@code onPlayerStateChanged(playWhenReady,
 * Player.STATE_BUFFERING)} (info 701), checks that the source opens (a local file must exist, an
 * http(s) URL must answer a request below 400, probed on a background thread; other schemes are
 * taken as they are), then reports STATE_READY (info 702, onPrepared, the video size). A source
 * that does not open is reported as STATE_IDLE and never prepares (the app sets no error listener).
 * Playing, the position advances with SystemClock.uptimeMillis() times the speed; reaching the
 * duration reports STATE_ENDED and onCompletion. A seek in a prepared source that is not left at its end
 * reports, on the main looper, STATE_BUFFERING, then STATE_READY. Every report goes through onPlayerStateChanged,
 * which records {@link #lastReportedPlaybackState} (ExoPlayer 2.14 Player.STATE_* values).
 */
public class IjkExo2MediaPlayer implements IMediaPlayer {
    static final long DEFAULT_DURATION_MS = 120_000;
    static final int VIDEO_WIDTH = 1280;
    static final int VIDEO_HEIGHT = 720;
    private static final int INFO_BUFFERING_START = 701;
    private static final int INFO_BUFFERING_END = 702;

    protected int lastReportedPlaybackState = Player.STATE_IDLE;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable reachEnd = this::reachEnd;
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnInfoListener onInfo;
    private OnVideoSizeChangedListener onVideoSizeChanged;
    private Uri source;
    /** Bumped by every prepare and stop: work posted for an older value is dropped. */
    private int generation;
    private boolean preparing;
    private boolean buffering;
    private boolean ready;
    private boolean ended;
    private boolean playWhenReady;
    private boolean playing;
    private long duration;
    private long basePosition;
    private long baseTime;
    private float speed = 1f;

    /**
     * The context is unused here; the engine builds its player with it.
     */
    public IjkExo2MediaPlayer(Context context) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChanged = listener;
    }

    public void setDataSource(String path) {
        source = Uri.parse(path);
    }

    public void setMediaSource(MediaSource mediaSource) {
        MediaItem.PlaybackProperties properties = mediaSource.getMediaItem().playbackProperties;
        source = properties == null ? null : properties.uri;
    }

    /** Nothing is fetched, so there is nothing to cache. */
    public void setCache(boolean cache) {
    }

    /**
     * Ignored here, like setCache; the engine keeps its cache in this folder.
     */
    public void setCacheDir(File dir) {
    }

    /** Nothing is drawn, so there is no surface to keep on or draw into. */
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    /**
     * Ignored here, as nothing is drawn; the engine renders the video into this surface.
     */
    @Override
    public void setSurface(Surface surface) {
    }

    public void prepareAsync() {
        int gen = ++generation;
        Uri uri = source;
        preparing = true;
        main.post(() -> {
            if (gen != generation) return;
            onPlayerStateChanged(playWhenReady, Player.STATE_BUFFERING);
            String scheme = uri == null ? null : uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                new Thread(() -> {
                    boolean opens = httpOpens(uri);
                    main.post(() -> opened(gen, uri, opens));
                }, "IjkExo2MediaPlayer-probe").start();
            } else {
                opened(gen, uri, uri != null && (scheme != null && !"file".equals(scheme) || new File(uri.getPath()).isFile()));
            }
        });
    }

    private static boolean httpOpens(Uri uri) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
            c.setConnectTimeout(10_000);
            c.setReadTimeout(10_000);
            c.setRequestProperty("Range", "bytes=0-0");
            try {
                return c.getResponseCode() < 400;
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    private void opened(int gen, Uri uri, boolean opens) {
        if (gen != generation) return;
        if (!opens) {
            preparing = false;
            onPlayerStateChanged(false, Player.STATE_IDLE);
            return;
        }
        duration = DEFAULT_DURATION_MS;
        String d = uri.isHierarchical() ? uri.getQueryParameter("duration") : null;
        if (d != null) {
            try {
                duration = Long.parseLong(d);
            } catch (NumberFormatException ignored) {
                // keep the default
            }
        }
        ready = true;
        basePosition = Math.min(basePosition, duration);
        if (playWhenReady) run();
        onPlayerStateChanged(playWhenReady, Player.STATE_READY);
    }

    /**
     * The hub of every state report: records it, then tells the listeners what it means (701 on
     * buffering, 702 when buffering ends, onPrepared and the video size on the first READY after
     * prepareAsync, onCompletion on ENDED).
     */
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        lastReportedPlaybackState = playbackState;
        if (playbackState == Player.STATE_BUFFERING) {
            if (!buffering && onInfo != null) onInfo.onInfo(this, INFO_BUFFERING_START, 0);
            buffering = true;
            return;
        }
        if (buffering && (playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED)) {
            buffering = false;
            if (onInfo != null) onInfo.onInfo(this, INFO_BUFFERING_END, 0);
        }
        if (playbackState == Player.STATE_READY && preparing) {
            preparing = false;
            if (onPrepared != null) onPrepared.onPrepared(this);
            if (onVideoSizeChanged != null) onVideoSizeChanged.onVideoSizeChanged(this, VIDEO_WIDTH, VIDEO_HEIGHT, 1, 1);
        }
        if (playbackState == Player.STATE_ENDED && onCompletion != null) onCompletion.onCompletion(this);
    }

    public void start() {
        playWhenReady = true;
        if (ready && !ended && !playing) run();
    }

    private void run() {
        baseTime = SystemClock.uptimeMillis();
        playing = true;
        scheduleEnd();
    }

    public void pause() {
        playWhenReady = false;
        hold();
    }

    /** Freezes the position where it is. */
    private void hold() {
        basePosition = getCurrentPosition();
        playing = false;
        main.removeCallbacks(reachEnd);
    }

    private void scheduleEnd() {
        main.removeCallbacks(reachEnd);
        if (playing && speed > 0) main.postDelayed(reachEnd, (long) Math.ceil((duration - getCurrentPosition()) / speed));
    }

    private void reachEnd() {
        basePosition = duration;
        playing = false;
        ended = true;
        onPlayerStateChanged(playWhenReady, Player.STATE_ENDED);
    }

    @Override
    public void seekTo(long positionMs) {
        basePosition = Math.max(0, ready ? Math.min(positionMs, duration) : positionMs);
        baseTime = SystemClock.uptimeMillis();
        if (ended && basePosition < duration) {
            ended = false;
            if (playWhenReady) run();
        }
        if (ready && !ended) {
            // Like an engine, it buffers at the new place, then is ready again (701, then 702).
            int gen = generation;
            main.post(() -> {
                if (gen != generation) return;
                onPlayerStateChanged(playWhenReady, Player.STATE_BUFFERING);
                onPlayerStateChanged(playWhenReady, Player.STATE_READY);
            });
        }
        scheduleEnd();
    }

    /**
     * The pitch is ignored here; the engine applies both the speed and the pitch.
     */
    public void setSpeed(float speed, float pitch) {
        basePosition = getCurrentPosition();
        baseTime = SystemClock.uptimeMillis();
        this.speed = speed;
        scheduleEnd();
    }

    public long getCurrentPosition() {
        if (!playing) return basePosition;
        return Math.min(duration, basePosition + (long) ((SystemClock.uptimeMillis() - baseTime) * speed));
    }

    /** 0 until prepared. */
    public long getDuration() {
        return ready ? duration : 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Prepared and not stopped. */
    public boolean isPlayable() {
        return ready;
    }

    public void stop() {
        generation++;
        playWhenReady = false;
        hold();
        preparing = false;
        ready = false;
        ended = false;
        if (lastReportedPlaybackState != Player.STATE_IDLE) onPlayerStateChanged(false, Player.STATE_IDLE);
    }

    public void release() {
        stop();
        onPrepared = null;
        onCompletion = null;
        onInfo = null;
        onVideoSizeChanged = null;
    }
}
