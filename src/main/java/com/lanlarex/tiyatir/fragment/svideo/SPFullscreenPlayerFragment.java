/*
 * Shows one video full screen. setupView creates an SPPlayerManager, a player view and a
 * short-video control view, links them to each other, and starts playback of the URL in the
 * "config" parameter. onStart, onResume and onStop route into onShow and onHide, which switch the
 * status bar and orientation. When the stream is prepared, playback seeks to the configured start
 * time. The screen is kept on while playing, and both the back and full-screen controls close the
 * host activity.
 */
package com.lanlarex.tiyatir.fragment.svideo;

import android.app.Activity;
import android.view.WindowManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.lanlarex.tiyatir.base.SPBaseActivity;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPPlayerManager;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPPlayConfig;
import com.lanlarex.tiyatir.view.svideo.SPShortFullscreenControlView;
import com.lanlarex.tiyatir.view.video.SPVideoPlayerControlView;
import com.lanlarex.tiyatir.view.video.SPVideoPlayerView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Acts as the listener for both player events (prepared, state changes) and control events (back,
 * full-screen toggle).
 */
public class SPFullscreenPlayerFragment extends SPBaseFragment
        implements SPPlayerManager.Listener, SPVideoPlayerControlView.Listener {
    SPPlayerManager playerManager;
    SPVideoPlayerView playerView;
    SPShortFullscreenControlView controlView;
    SPPlayConfig playConfig;

    @Override
    public void setupView() {
        super.setupView();

        view.setBackgroundColor(SPColor.black);

        //Setup player
        playerManager = new SPPlayerManager(getContext());
        playerManager.setListener(this);

        //Setup playerView
        playerView = new SPVideoPlayerView(getContext());
        // The manager and the views are linked both ways: the manager holds the player and control
        // views, and the control view holds the manager it drives.
        playerManager.playerView = playerView;

        //Setup controlView
        controlView = new SPShortFullscreenControlView(getContext());
        controlView.setListener(this);
        playerManager.controlView = controlView;
        controlView.manager = playerManager;

        //Rendering
        view.addViews(playerView, controlView);
        SPDPLayout.init(playerView).widthMatchParent().heightMatchParent();
        SPDPLayout.init(controlView).widthMatchParent().heightMatchParent();

        //Init
        playConfig = this.getParam(SPPlayConfig.class, "config");

        // setUp reads playConfig.url without a null check, so the fragment needs a "config"
        // parameter holding an SPPlayConfig.
        playerManager.autoPlay = true;
        playerManager.setUp("", playConfig.url, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        onShow();
    }

    @Override
    public void onResume() {
        super.onResume();
        onShow();
    }

    @Override
    public void onStop() {
        super.onStop();
        onHide();
    }

    @Override
    public void onShow() {
        super.onShow();
        SPUtils.hideStatusBar();

        // The orientation change runs 50 ms after onShow; the check skips it if the manager has
        // not been created yet.
        view.postDelayed(() -> {
            if (playerManager != null) {
                playerManager.setOrientation(0);
            }
        }, 50);
    }

    @Override
    public void onHide() {
        super.onHide();
        SPUtils.restoreStatusBar(SPConstant.StatusBarState.Light);
        Activity activity = getActivity();
        if (activity instanceof SPBaseActivity) {
            activity.setRequestedOrientation(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Assumes setupView has run, because playerManager is used without a null check; it is
        // paused before it is released.
        playerManager.pause();
        playerManager.release();
    }

    @Override
    public void onPrepared(IMediaPlayer player) {
        // IMediaPlayer.seekTo takes milliseconds, so target_time must be in milliseconds for
        // playback to start at that offset.
        player.seekTo(playConfig.target_time);
    }

    @Override
    public void onControlBack() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onStateChanged(SPConstant.PlayerState state) {
        switch (state) {
            case Play:
                // The keep-screen-on flag goes on the window of the current top activity, not this
                // fragment's activity; Play adds it, Pause clears it, and every other state leaves
                // it as it is.
                Activity activity = ActivityUtils.getTopActivity();
                if (activity != null) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;
            case Pause:
                Activity activity2 = ActivityUtils.getTopActivity();
                if (activity2 != null) {
                    activity2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;
        }
    }

    @Override
    public void onToggleFullScreen() {
        // In this player the full-screen toggle means leaving full screen, so it behaves like the
        // back control.
        onControlBack();
    }
}
