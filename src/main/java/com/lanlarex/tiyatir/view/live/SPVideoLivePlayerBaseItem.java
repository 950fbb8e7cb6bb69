/*
 * Plays a live stream inside a list item and keeps playback in step with the server's live
 * position. Attaching to a window creates a fresh player manager and a one-second tick handler;
 * detaching pauses and releases the player and stops the ticks. refresh requests the play info,
 * restarts the ticks and sets up the player. Once the player is prepared it seeks to the elapsed
 * live seconds and starts, but only while list.autoPlay is true. Player state changes toggle
 * keep-screen-on and the loading indicator, and aspect-ratio changes rebuild the video view's
 * constraints.
 */
package com.lanlarex.tiyatir.view.live;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.WindowManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.lanlarex.tiyatir.base.SPBaseItem;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPPlayerManager;
import com.lanlarex.tiyatir.model.SPLivePlayInfo;
import com.lanlarex.tiyatir.model.SPShortVideoList;
import com.lanlarex.tiyatir.view.video.SPVideoPlayerTextureView;
import com.wang.avi.AVLoadingIndicatorView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SPVideoLivePlayerBaseItem extends SPBaseItem<SPShortVideoList> implements SPPlayerManager.Listener{
    SPPlayerManager playerManager;
    SPLivePlayInfo info;
    SPShortVideoList list;
    SPVideoPlayerTextureView playerView;
    AVLoadingIndicatorView loadingView;
    /**
     * Posts message 1 to itself every second to advance info.current while the item is attached.
     */
    Handler liveTimer;
    /**
     * Set in onPrepared and cleared on detach; nothing in this class reads it.
     */
    boolean prepared;

    public SPVideoLivePlayerBaseItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
        addContainer();
        hideRipple();
        playerView = new SPVideoPlayerTextureView(getContext());
        playerView.setBackgroundColor(SPColor.transparent);
        view.addViews(playerView);
        SPDPLayout.init(playerView)
                .widthMatchParent()
                .centerY()
                .ratio("16:9")
                .heightMatchConstraint();

        loadingView = new AVLoadingIndicatorView(getContext());
        loadingView.setIndicator("LineScalePulseOutIndicator");
        loadingView.setIndicatorColor(SPColor.white);
        view.addViews(loadingView);

        SPDPLayout.init(this)
                .widthMatchParent()
                .heightMatchParent();
        SPDPLayout.init(view)
                .widthMatchParent()
                .heightMatchParent();
        SPDPLayout.init(loadingView)
                .center(view)
                .size(40);
    }

    @Override
    public void setData(SPShortVideoList list) {
        super.setData(list);
        this.list = list;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The callback reschedules itself, so one message keeps a one-second chain going until
        // removeMessages(1) stops it.
        liveTimer = new Handler(msg -> {
            info.current++;
            liveTimer.sendEmptyMessageDelayed(1, 1000);
            return true;
        });
        // A new manager on each attach, because onDetachedFromWindow releases the previous one.
        playerManager = new SPPlayerManager(getContext());
        playerManager.listener = this;
        // Automatic start is off; onPrepared starts playback itself after seeking to the live
        // position.
        playerManager.autoPlay = false;
        playerManager.playerView = playerView;
        // Only the preview subclass resumes on attach, and only while its item is still marked
        // autoPlay.
        if (list.autoPlay && this instanceof SPVideoLivePlayerPreviewItem) {
            refresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (playerManager != null) {
            playerManager.pause();
            playerManager.release();
        }
        prepared = false;
        if (liveTimer != null) {
            liveTimer.removeMessages(1);
            liveTimer = null;
        }
    }

    /**
     * Marks the item to play, then fetches fresh play info; the player is set up in the response
     * callback, so playback begins only after the request succeeds.
     */
    public void refresh() {
        list.autoPlay = true;
        // Every subclass except SPVideoLivePlayerItem asks the server for preview info.
        boolean previewMode = !(this instanceof SPVideoLivePlayerItem);
        SPApi.post(SPLivePlayInfo.class, "svideo@video.live-info")
                .addParam("preview", previewMode)
                .addParam("id", list.id)
                .onOne(info -> {
                    // Existing ticks are removed before a new one is queued, so repeated refreshes
                    // never run two chains at once.
                    if (liveTimer != null) {
                        liveTimer.removeMessages(1);
                        liveTimer.sendEmptyMessageDelayed(1,  1000);
                    }
                    playerManager.setUp(info.name, info.url, true);
                    // info is assigned after setUp; onPrepared and the tick handler read it.
                    this.info = info;
                });
    }

    public void start() {
        refresh();
    }

    public void stopPlay() {
        // Clearing autoPlay also stops a later onPrepared from starting playback.
        list.autoPlay = false;
        playerManager.pause();
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        prepared = true;
        if (list.autoPlay) {
            // The seek target is in milliseconds, so 90 elapsed seconds gives a schedule of 90000.
            playerManager.schedule = info.current * 1000;
            playerManager.start();
        }
    }

    @Override
    public void onComplete() {
        // When the stream ends, fresh info is fetched and playback restarts at the new live
        // position.
        list.autoPlay = true;
        refresh();
    }

    @Override
    public void onStateChanged(SPConstant.PlayerState state) {
        switch (state) {
            case Pause:
                Activity topActivity = ActivityUtils.getTopActivity();
                if (topActivity != null) {
                    topActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;
            // Play has no break and falls through to LoadingEnd, so starting playback also hides
            // the loading indicator.
            case Play:
                topActivity = ActivityUtils.getTopActivity();
                if (topActivity != null) {
                    topActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            case LoadingEnd:
                loadingView.hide();
                break;
            case Loading:
                loadingView.show();
                // The indicator hides after 3 seconds even if LoadingEnd never arrives.
                loadingView.postDelayed(() -> {
                    loadingView.hide();
                }, 3_000);
                break;
            default:
                break;
        }
    }

    @Override
    public void videoRatioChanged(float ratio) {
        // The ratio is taken as height over width: above 1 the view fills the height and the width
        // follows, so 1.5 gives "1:1.5" and a width of two thirds of the height.
        if (ratio > 1) {
            SPDPLayout.init(playerView).heightMatchParent()
                    .ratio("1:" + ratio).widthMatchConstraint();
        } else {
            // At 1 or below the view fills the width and the height follows, so 0.5625 gives a
            // 16:9 frame.
            SPDPLayout.init(playerView)
                    .widthMatchParent()
                    .centerY()
                    .ratio("1:" + ratio)
                    .heightMatchConstraint();
        }
    }
}
