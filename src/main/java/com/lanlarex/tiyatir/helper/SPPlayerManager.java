/*
 * Drives one media player at a time, keyed by a random id that each setUp creates, so
 * currentPlayer finds the active one in mediaPlayerSet. setUp releases the old player, makes a new
 * one wired to this manager's callbacks, chooses a data source and prepares it asynchronously.
 * When preparation ends, onPrepared may start playback. Starting begins a handler loop that
 * updates the control view each second and pauses once playRange seconds have passed, raising
 * onPurchase. State changes go to the control view and the Listener, and audio focus is requested
 * before each start or play.
 */
package com.lanlarex.tiyatir.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.lanlarex.tiyatir.base.player.SPBaseControlView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.model.SPBaseModel;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.model.SPShortVideo;
import com.lanlarex.tiyatir.view.video.SPVideoPlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.greenrobot.eventbus.EventBus;

import tv.danmaku.ijk.media.exo2.IjkExo2MediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SPPlayerManager implements
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnVideoSizeChangedListener {
    /**
     * Shared instance created lazily by getMoviePlayer. Other instances can be built directly with
     * the constructor.
     */
    public static volatile SPPlayerManager mMoviePlayer;
    public SPBaseModel currentModel;
    public ArrayList<SPShortVideo> list;
    /**
     * Other managers whose players clearLivePlayer releases together.
     */
    public ArrayList<SPPlayerManager> livePlayerList;
    /**
     * Holds at most one player, because createPlayer releases all entries before adding the new
     * one.
     */
    public HashMap<String, SPPlayer> mediaPlayerSet;
    public String playerId;
    public SPBaseControlView controlView;
    public SPVideoPlayerView playerView;
    public SPConstant.PlayerMode playerMode;
    public Listener listener;
    public Handler handler;
    /**
     * Allowed playback length in seconds. A value of 0 or less means no limit.
     */
    public int playRange;
    /**
     * Position handed to seekTo right after the next start, then reset to 0, so it applies only
     * once.
     */
    public int schedule;
    public int orientation;
    public int requireShare;
    public String title;
    public Boolean locked = false;
    public Boolean autoPlay = true;
    public Boolean completed = false;
    public Boolean adMode = false;
    public Boolean prepared = false;
    public Context mContext;
    public AudioFocus audioFocus;

    /**
     * Once true, setUp returns without touching the player.
     */
    public Boolean killed = false;
    /**
     * When true, onPrepared pauses right after autostart, so the player is ready but silent.
     */
    public Boolean inBackground = false;

    public SPPlayerManager (Context context) {
        mContext = context;
        livePlayerList = new ArrayList<> ();
        mediaPlayerSet = new HashMap<> ();
        list = new ArrayList<> ();

        // Progress loop: updates the control view every second and stops at the play range limit
        handler = new Handler (message -> {

            // 2002 is the progress tick. start sends it at once, play sends it after one second,
            // and pause removes it.
            if (message.what == 2002) {

                if (currentPlayer () != null) {

                    if (controlView != null) {
                        controlView.seekUpdate ((int) currentPlayer ().getCurrentPosition (), false);
                    }

                    // The next tick is queued before the range check, so a pause() in that check
                    // removes it again and ends the loop.
                    handler.sendEmptyMessageDelayed (2002, 1000L);

                    // playRange is in seconds and position is in ms. Example: 60 pauses once
                    // position passes 60000. If playback has already stopped here, pause is not
                    // called, the queued tick stays, and onPurchase fires again on each later
                    // tick.
                    if (playRange > 0 && currentPlayer ().getCurrentPosition () > playRange * 1000) {
                        if (currentPlayer ().isPlaying ()) {
                            pause ();
                        }
                        if (listener != null) {
                            listener.onPurchase ();
                        }
                    }
                }
            }

            return false;
        });

        currentModel = new SPBaseModel ();
    }

    /**
     * The context is used only on the first call. Later calls return the existing instance and
     * ignore theirs.
     */
    public static SPPlayerManager getMoviePlayer (Context context) {
        if (mMoviePlayer == null) {
            synchronized (SPPlayerManager.class) {
                if (mMoviePlayer == null) {
                    mMoviePlayer = new SPPlayerManager (context);
                }
            }
        }
        return mMoviePlayer;
    }

    /**
     * Null before any setUp, and after release, since playerId keeps its old value but the map is
     * emptied.
     */
    public IjkExo2MediaPlayer currentPlayer () {
        return mediaPlayerSet.get (playerId);
    }

    /**
     * Releases every tracked manager's players and then empties the list.
     */
    public void clearLivePlayer () {
        for (SPPlayerManager livePlayer : livePlayerList) {
            if (livePlayer != null) livePlayer.release ();
        }
        livePlayerList.clear ();
    }

    public void setUp (String title, String src, boolean promotion) {
        setUp (title, src, promotion, null);
    }

    public void setUp (String title, String src, boolean promotion, MediaSource source) {

        // A killed manager or a null src leaves the current player as it is.
        if (killed) return;
        if (src == null) return;

        completed = false;

        this.title = title;

        // A new id for each setUp. It must be set before createPlayer, which stores the new player
        // under it.
        playerId = UUID.randomUUID ().toString ();

        createPlayer ();
        currentPlayer ().setOnPreparedListener (this);
        currentPlayer ().setOnCompletionListener (this);
        currentPlayer ().setOnInfoListener (this);
        currentPlayer ().setOnVideoSizeChangedListener (this);

        // Local files with the "s2" extension are read through SPDataSource. Everything else uses
        // the player's cache, with a given MediaSource taking priority over the src path.
        if (SPUtils.fileExist (src) && FilenameUtils.getExtension (src).equals ("s2")) {

            DataSource.Factory dataSourceFactory = () -> new SPDataSource (
                    false,
                    src,
                    "s2"
            );

            // This is the MediaSource representing the media to be played.
            ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory (dataSourceFactory)
                    .createMediaSource (Uri.parse (src));
            currentPlayer ().setMediaSource (videoSource);

        } else {

            if (source != null) {
                currentPlayer ().setCache (true);
                currentPlayer ().setCacheDir (new File (SPUtils.storagePath ("cache")));
                currentPlayer ().setMediaSource (source);
            } else {
                currentPlayer ().setCache (true);
                currentPlayer ().setCacheDir (new File (SPUtils.storagePath ("cache")));
                currentPlayer ().setDataSource (src);
            }

        }

        // Preparation is asynchronous: onPrepared and the size callbacks arrive later, so playback
        // does not start here.
        currentPlayer ().prepareAsync ();
        currentPlayer ().setScreenOnWhilePlaying (true);

        EventBus.getDefault ().post (new SPMessage (SPConstant.MessageType.PlayerUpdateMedia));

        // prepared and videoRatio are reset so the first size change of the new media is reported.
        prepared = false;
        videoRatio = 0.0f;
    }

    /**
     * Each call makes this manager the focus object's currentManager, so the manager that last
     * played owns audio focus.
     */
    public AudioFocus getAudioFocus () {
        if (audioFocus == null) {
            audioFocus = AudioFocus.getInstance (mContext);
        }
        audioFocus.currentManager = this;
        return audioFocus;
    }

    protected void createPlayer () {

        // Releases every existing player first, which keeps the map at one entry.
        release ();

        SPPlayer player = new SPPlayer (mContext);

        mediaPlayerSet.put (playerId, player);
    }

    /**
     * Stops and releases every player and removes each entry.
     */
    public void release () {
        for (String pId : mediaPlayerSet.keySet ()) {

            IjkExo2MediaPlayer player = mediaPlayerSet.get (pId);

            if (player != null) {
                player.stop ();
                player.release ();
            }

            mediaPlayerSet.remove (pId);
        }
    }

    /**
     * Also stops the progress loop by removing pending ticks.
     */
    public void pause () {
        if (currentPlayer () == null) return;

        currentPlayer ().pause ();
        handler.removeMessages (2002);

        if (controlView != null) controlView.setState (SPConstant.PlayerState.Pause);
        if (listener != null) listener.onStateChanged (SPConstant.PlayerState.Pause);
    }

    /**
     * Needs a playable player. Unlike start, it neither applies schedule nor clears completed, and
     * the first tick comes after one second.
     */
    public void play () {
        if (currentPlayer () == null) return;
        if (!currentPlayer ().isPlayable ()) return;

        if (getAudioFocus () != null) {
            getAudioFocus ().requestAudioFocus (true);
        }

        handler.sendEmptyMessageDelayed (2002, 1000);

        currentPlayer ().start ();

        if (controlView != null) controlView.setState (SPConstant.PlayerState.Play);
        if (listener != null) listener.onStateChanged (SPConstant.PlayerState.Play);
    }

    public void playPause () {
        if (currentPlayer () == null) return;

        if (currentPlayer ().isPlaying ()) {
            pause ();
        } else if (currentPlayer ().isPlayable ()) {
            play ();
        }
    }

    public void setListener (Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onPrepared (IMediaPlayer mp) {

        // Starting before the inBackground check lets start apply schedule even when playback is
        // paused right after.
        if (autoPlay) {
            if (getAudioFocus () != null) {
                getAudioFocus ().requestAudioFocus (true);
            }
            start ();

            if (inBackground) {
                pause ();
            }
        }

        if (playerView != null) {
            playerView.prepared (mp, this);
        }

        if (controlView != null && currentPlayer () != null) {
            controlView.setInfo (title, currentPlayer ().getDuration ());
        }

        if (listener != null) {
            listener.onPrepared (mp);
        }
    }

    /**
     * Has no playability check, unlike play. It restarts the tick loop with an immediate tick.
     */
    public void start () {

        if (currentPlayer () == null) return;

        if (getAudioFocus () != null) {
            getAudioFocus ().requestAudioFocus (true);
        }

        currentPlayer ().start ();

        completed = false;
        handler.removeMessages (2002);
        handler.sendEmptyMessage (2002);

        // The seek comes after start, so the start position is applied once playback is running.
        if (schedule > 0) {
            currentPlayer ().seekTo (schedule);
            schedule = 0;
        }
    }

    public void sendState (SPConstant.PlayerState state) {

        if (controlView != null) {
            controlView.setState (state);
        }

        if (listener != null) {
            listener.onStateChanged (state);
        }
    }

    @Override
    public void onCompletion (IMediaPlayer p1) {
        // The completed guard reports onComplete once per run, until start or setUp clears it.
        if (!completed) {
            completed = true;

            if (listener != null) {
                listener.onComplete ();
            }
        }
    }

    public void setSpeed (float speed) {
        if (currentPlayer () == null) return;

        currentPlayer ().setSpeed (speed, 1.0f);
    }

    public boolean isPlaying () {
        if (currentPlayer () == null) return false;

        return currentPlayer ().isPlaying ();
    }

    public void seekTo (long time) {
        if (currentPlayer () == null) return;

        currentPlayer ().seekTo (time);

        if (listener != null) {
            listener.onSeek (this);
        }
    }

    public long getCurrentPosition () {
        if (currentPlayer () == null) return 0;

        return currentPlayer ().getCurrentPosition ();
    }

    @Override
    public boolean onInfo (IMediaPlayer p1, int what, int p3) {
        // 701 and 702 are the media player's buffering start and end codes. On end, Play is sent
        // after LoadingEnd.
        if (what == 701) {
            sendState (SPConstant.PlayerState.Loading);
        } else if (what == 702) {
            sendState (SPConstant.PlayerState.LoadingEnd);
            sendState (SPConstant.PlayerState.Play);
        }
        return false;
    }

    /**
     * Height divided by width. It is 0 until the first valid size after setUp.
     */
    public float videoRatio = 0.0f;

    @Override
    public void onVideoSizeChanged (IMediaPlayer p1, int w, int h, int p4, int p5) {

        // The first size change after setUp first reports the current videoRatio, which is 0 after
        // setUp, before the new ratio is worked out.
        if (!prepared) {
            if (listener != null) {
                listener.videoRatioChanged (videoRatio);
            }

            if (playerView != null) {
                playerView.videoRatioChanged (videoRatio);
            }
        }

        prepared = true;
        // Example: 1920x1080 gives 1080 / 1920 = 0.5625.
        float ratio = h / (w * 1.0f);

        // Reports only positive ratios that differ from the last, so repeated callbacks with the
        // same size notify once.
        if (ratio > 0 && videoRatio != ratio) {
            videoRatio = ratio;

            if (playerView != null) {
                playerView.videoRatioChanged (ratio);
            }

            if (listener != null) {
                listener.videoRatioChanged (videoRatio);
            }
        }
    }

    /**
     * On an orientation change, the known ratio is re-sent to the view. The mode comes from the
     * screen's height-to-width ratio: 2340/1080 ≈ 2.17 > 1 gives Normal, and 1080/2340 gives
     * FullScreen.
     */
    public void setOrientation (int orientation) {
        if (orientation != this.orientation) {
            if (videoRatio > 0) {
                if (playerView != null) {
                    playerView.videoRatioChanged (videoRatio);
                }
            }
        }

        if (controlView != null) {

            float ratio = SPUtils.screenHeightPx () * 1.0f / SPUtils.getScreenPxWidth ();
            if (ratio > 1) {
                playerMode = SPConstant.PlayerMode.Normal;
            } else {
                playerMode = SPConstant.PlayerMode.FullScreen;
            }

            controlView.setMode (playerMode);
        }

        this.orientation = orientation;
    }

    /**
     * Every callback has an empty default, so implementers override only what they need.
     */
    public interface Listener {
        default void onSeek (SPPlayerManager player) {
        }

        default void videoRatioChanged (float ratio) {
        }

        default void onStateChanged (SPConstant.PlayerState state) {
        }

        default void onPrepared (IMediaPlayer mediaPlayer) {
        }

        default void onComplete () {
        }

        default void onPurchase () {
        }
    }
}
