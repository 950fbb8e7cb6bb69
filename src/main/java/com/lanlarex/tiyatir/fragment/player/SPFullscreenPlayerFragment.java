/*
 * Plays one video full screen from the SPPlayConfig passed as the "config" parameter. An
 * SPPlayerManager is wired to a player view and a fullscreen control view, and both report back to
 * this fragment through listener callbacks. The player auto-plays after setupView and seeks to
 * target_time whenever it is prepared. It is released on every stop and rebuilt from the same URL
 * on the next show. Both back and fullscreen toggle finish the host activity.
 */
package com.lanlarex.tiyatir.fragment.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPPlayerManager;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPPlayConfig;
import com.lanlarex.tiyatir.view.video.SPShortFullscreenControlView;
import com.lanlarex.tiyatir.view.video.SPVideoPlayerControlView;
import com.lanlarex.tiyatir.view.video.SPVideoPlayerView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SPFullscreenPlayerFragment extends SPBaseFragment implements SPPlayerManager.Listener, SPVideoPlayerControlView.Listener {

    SPVideoPlayerView playerView;
    SPShortFullscreenControlView controlView;
    SPPlayerManager playerManager;
    SPPlayConfig playConfig;
    /**
     * True after onHide has released the player. onShow checks it so it can set the player up
     * again exactly once.
     */
    boolean playerReleased;

    @Override
    public void setupView() {
        super.setupView();

        view.setBackgroundColor(SPColor.black);

        // The manager holds both views, and the control view holds the manager back, so controls
        // act on the same player instance.
        playerManager = new SPPlayerManager(getContext());
        playerManager.setListener(this);
        playerView = new SPVideoPlayerView(getContext());
        playerManager.playerView = playerView;
        controlView = new SPShortFullscreenControlView(getContext());
        controlView.setListener(this);
        playerManager.controlView = controlView;
        controlView.manager = playerManager;

        view.addViews(playerView, controlView);
        SPDPLayout.init(playerView).widthMatchParent().heightMatchParent();
        SPDPLayout.init(controlView).widthMatchParent().heightMatchParent();

        // A config must be passed, because its url is read right away.
        playConfig = getParam(SPPlayConfig.class, "config");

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

        if (playerReleased) {
            playerReleased = false;
            playerManager.setUp("", playConfig.url, true);
        }

        // The orientation call is queued 50 ms later on the view. The null check guards a manager
        // that is not yet assigned.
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
        if (activity != null) {
            // The orientation is chosen from the current screen's aspect ratio when the player
            // leaves.
            if (SPUtils.screenHeightPx() * 1f / SPUtils.getScreenPxWidth() > 1f) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // The player is paused and released on every hide, and onHide runs from onStop. The player
        // is set up again in onShow on restart.
        playerManager.pause();
        playerManager.release();
        playerReleased = true;
    }

    @Override
    public void onPrepared(IMediaPlayer player) {
        // Runs on every prepare, including after a rebuild on restart, so playback goes back to
        // the configured target_time rather than where it stopped.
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
    public void onToggleFullScreen() {
        onControlBack();
    }
}
