package com.lanlarex.tiyatir.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.model.SPBook;
import com.lanlarex.tiyatir.model.SPBookChapter;
import com.lanlarex.tiyatir.model.SPMedia;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.model.SPPlayConfig;
import com.lanlarex.tiyatir.service.SPTiyatirPlayerService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The app-wide audio book player: the screens fill book, mediaList and playIndex, then call
 * playMedia. Every state change is posted as AudioPlayerUpdateState and every new item as
 * AudioPlayerUpdateMedia. A trial (playRange seconds, 0 = whole chapter) pauses at its end.
 */
public class SPAudioPlayer implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener {
    /**
     * TICK checks the trial end once a second while playing. NEXT is the queued move to the
     * following item.
     */
    private static final int TICK = 1;
    private static final int NEXT = 2;
    /**
     * volatile for the double-checked creation in getInstance.
     */
    private static volatile SPAudioPlayer instance;

    public SPConstant.PlayerState state = SPConstant.PlayerState.Paused;
    public int playIndex;
    public String playListId = "";
    public SPBook book;
    public ArrayList<SPBookChapter> mediaList;
    public SPPlayConfig playConfig;
    public int playRange;
    public Listener listener;
    /** The engine of the current item; a fresh one per item, as SPPlayerManager does. */
    public SPPlayer player;

    private final Context context;
    private boolean prepared;
    /** Cleared by pause, so an item still loading stays paused once prepared. */
    private boolean playWhenReady;
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == TICK) {
            if (trialEnded()) pause();
            else msg.getTarget().sendEmptyMessageDelayed(TICK, 1000);
        } else if (msg.what == NEXT) {
            playNext();
        }
        return true;
    });

    private SPAudioPlayer(Context context) {
        // The application context is kept so the singleton holds no screen alive.
        this.context = context.getApplicationContext();
        player = new SPPlayer(this.context);
        EventBus.getDefault().register(this);
    }

    public static SPAudioPlayer getInstance(Context context) {
        if (instance == null) {
            synchronized (SPAudioPlayer.class) {
                if (instance == null) instance = new SPAudioPlayer(context);
            }
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public SPMedia getCurrentMedia() {
        // Returns null for a missing list or an index out of range, and playMedia then does
        // nothing.
        if (mediaList == null || playIndex < 0 || playIndex >= mediaList.size()) return null;
        return mediaList.get(playIndex);
    }

    public long getCurrentTime() {
        // The engine is asked only once prepared. Before that, time and duration read as 0.
        return prepared ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public void seek(long ms) {
        if (prepared) player.seekTo(ms);
    }

    /**
     * Plays mediaList[playIndex]: its play config sets playConfig and playRange and goes to the
     * listener, then the URL (or the downloaded file) is prepared and started.
     */
    public void playMedia() {
        SPMedia media = getCurrentMedia();
        if (media == null) return;
        // Cancels the queued next item and the trial check before the old engine is released, so
        // neither runs against the new item.
        clearNext();
        handler.removeMessages(TICK);
        player.release();
        player = new SPPlayer(context);
        prepared = false;
        playWhenReady = true;
        setState(SPConstant.PlayerState.Loading);
        if (book != null) {
            // Stored only when a book is set.
            SPUtils.setLocalData("playing_book", book);
            SPUtils.setLocalData("playing_book_media", media);
        }
        EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.AudioPlayerUpdateMedia));
        // Captured so a config that arrives after a newer playMedia is ignored instead of loading
        // into the newer engine.
        SPPlayer engine = player;
        media.getPlayConfig(config -> {
            // A later playMedia has replaced this item meanwhile.
            if (engine != player) return;
            if (config == null) {
                setState(SPConstant.PlayerState.Paused);
                return;
            }
            playConfig = config;
            // Seconds; 0 means the whole chapter.
            playRange = config.play_range;
            if (listener != null) listener.onGetPlayConfig(config);
            if (config.url == null) {
                setState(SPConstant.PlayerState.Paused);
                return;
            }
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            if (SPUtils.fileExist(config.url)) {
                // A downloaded chapter is stored with its header reversed ("s2", see SPBookChapter).
                player.setMediaSource(new ProgressiveMediaSource.Factory(() -> new SPDataSource(false, config.url, "s2"))
                        .createMediaSource(Uri.parse(config.url)));
            } else {
                player.setDataSource(config.url);
            }
            player.prepareAsync();
        });
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        prepared = true;
        setState(SPConstant.PlayerState.Prepared);
        // playWhenReady is false when pause ran during loading, so the item stays paused.
        if (playWhenReady) play();
        else setState(SPConstant.PlayerState.Paused);
    }

    /**
     * The move on is queued rather than run inside the engine's own callback, since playNext
     * releases it; a play after the last item plays it again.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        handler.removeMessages(TICK);
        // With prepared cleared, a later play loads the same item again through playMedia.
        prepared = false;
        setState(SPConstant.PlayerState.Paused);
        handler.sendEmptyMessage(NEXT);
    }

    /** Drops the queued move to the next item, so a following playMedia replays this one. */
    public void clearNext() {
        handler.removeMessages(NEXT);
    }

    public void play() {
        // Not prepared: a load is under way (it starts when ready), or loads again after a pause.
        if (!prepared) {
            if (state != SPConstant.PlayerState.Loading) playMedia();
            return;
        }
        // At or past the trial end, play does nothing. For example, with playRange 30 that is from
        // 30000 ms on.
        if (trialEnded()) return;
        AudioFocus.getInstance(context).requestAudioFocus(false);
        player.start();
        setState(SPConstant.PlayerState.Playing);
        handler.removeMessages(TICK);
        // Cleared first, so only one TICK chain is ever pending.
        handler.sendEmptyMessage(TICK);
        ContextCompat.startForegroundService(context, new Intent(context, SPTiyatirPlayerService.class));
    }

    public void pause() {
        playWhenReady = false;
        // playWhenReady is cleared even when already Paused, so a load still under way does not
        // start.
        if (state == SPConstant.PlayerState.Paused) return;
        handler.removeMessages(TICK);
        if (prepared) player.pause();
        setState(SPConstant.PlayerState.Paused);
    }

    public void playPause() {
        if (state == SPConstant.PlayerState.Playing || state == SPConstant.PlayerState.Loading) pause();
        else play();
    }

    public void playNext() {
        // No wrap-around: past the last item this does nothing.
        if (mediaList == null || playIndex + 1 >= mediaList.size()) return;
        playIndex++;
        playMedia();
    }

    public void playPrevious() {
        if (mediaList == null || playIndex <= 0) return;
        playIndex--;
        playMedia();
    }

    private boolean trialEnded() {
        // Checked only on ticks, so with playRange 60 the pause comes between 60000 and about
        // 61000 ms.
        return playRange > 0 && getCurrentTime() >= playRange * 1000L;
    }

    private void setState(SPConstant.PlayerState state) {
        this.state = state;
        EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.AudioPlayerUpdateState));
    }

    /** Casting to a TV started or stopped: the phone stays silent. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSPMessage(SPMessage message) {
        if (message.type == SPConstant.MessageType.AudioPlayerSwitch) pause();
    }

    public interface Listener {
        void onGetPlayConfig(SPPlayConfig c);

        default void onShowList() {
        }

        default void onSetting() {
        }
    }
}
