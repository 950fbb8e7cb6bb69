/*
 * Live video item that lays a blurred poster, a half-transparent black layer and two control views
 * over the base player, one upright and one turned 90 degrees for fullscreen. Likes are counted on
 * the device and sent in batches: each tap raises list.like_count and pushes a sync message back
 * by 5 s. The sync sends only the difference from lastLikeCount and takes the server's returned
 * count as the new total. likeHandler is made on attach and dropped on detach, so fullscreen
 * timers and like syncs run only while the item is in a window.
 */
package com.lanlarex.tiyatir.view.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseActivity;
import com.lanlarex.tiyatir.base.SPImageView;
import com.lanlarex.tiyatir.fragment.svideo.SPShortListDetailFragment;
import com.lanlarex.tiyatir.helper.SPAnimate;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPShareHelper;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPShortVideoList;
import com.lanlarex.tiyatir.view.common.SPLoading;
import com.lanlarex.tiyatir.view.dialog.SPActionSheet;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import jp.wasabeef.blurry.Blurry;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SPVideoLivePlayerItem extends SPVideoLivePlayerBaseItem implements SPLivePlayerItemControlView.Listener {
    SPLivePlayerItemControlView controlView;
    SPLivePlayerItemControlView controlViewFullscreen;
    SPImageView maskView;
    // Picasso holds targets weakly, so this one is kept here until it is called.
    Target posterTarget;
    View maskView2;
    boolean fullscreen = false;
    Handler likeHandler;
    int lastLikeCount;

    public SPVideoLivePlayerItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
        controlView = new SPLivePlayerItemControlView(getContext(), false);
        controlView.listener = this;

        controlViewFullscreen = new SPLivePlayerItemControlView(getContext(), true);
        controlViewFullscreen.listener = this;
        // Turned 90 degrees to lie along the rotated player; toggleFullscreen gives it swapped
        // screen width and height so that after rotation it covers the screen.
        controlViewFullscreen.setRotation(90);
        controlViewFullscreen.setVisibility(GONE);

        maskView = new SPImageView(getContext());
        maskView2 = new View(getContext());
        maskView2.setBackgroundColor(SPColor.getColorWithAlpha(0.5F, SPColor.black));
        view.addViews(maskView, maskView2, controlView, controlViewFullscreen);
        // controlViewFullscreen is left out on purpose, because toggleFullscreen gives it its own
        // size.
        for (View view: new View[]{maskView, maskView2, controlView}) {
            SPDPLayout.init(view).widthMatchParent().heightMatchParent();
        }
        // The player and spinner go above the two mask layers; onAttachedToWindow then raises the
        // control views above the player.
        playerView.bringToFront();
        loadingView.bringToFront();

        // Taps matter only in fullscreen. The show branch clears any pending hide before
        // scheduling a new one, so every tap restarts the 3 s auto-hide timer.
        view.setOnClickListener(view -> {
            if (!fullscreen) {
                return;
            }

            if (controlViewFullscreen.getVisibility() == View.VISIBLE) {
                SPAnimate.init(controlViewFullscreen).hide(100);
            } else {
                likeHandler.removeMessages(2);
                SPAnimate.init(controlViewFullscreen).show(100);
                likeHandler.sendEmptyMessageDelayed(2, 3000);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        controlView.bringToFront();
        controlViewFullscreen.bringToFront();
        // Each attach starts in portrait state, so the handler and the flag agree.
        fullscreen = false;
        // 1: sync pending likes with the server, 2: hide the fullscreen controls
        likeHandler = new Handler(message -> {
            if (message.what == 1) {
                // The count sent is the change since the last sync. For example, with
                // lastLikeCount 10 and like_count 13 it sends 3; if the server replies 15, both
                // fields become 15 and the next change starts from 0.
                SPApi.post(Integer.class, "svideo@list.sync-like")
                        .addParam("id", list.id)
                        .addParam("count", list.like_count - lastLikeCount)
                        .onOne(v -> {
                            lastLikeCount = v;
                            list.like_count = v;
                            updateLikeCount(list);
                        });
            } else if (message.what == 2) {
                SPAnimate.init(controlViewFullscreen).hide(100);
            }
            return true;
        });
    }

    @Override
    public void toggleFullscreen() {
        if (fullscreen) {
            // Leaving fullscreen: the player is centred at full parent width and rotated from 90
            // back to 0 degrees.
            SPDPLayout.init(playerView).clear().center(view).debugMode().widthMatchParent();
            SPAnimate.init(playerView).rotate(100, 90, 0);
            fullscreen = false;
            controlViewFullscreen.setVisibility(GONE);
            controlView.setVisibility(VISIBLE);
        } else {
            // Entering fullscreen: the height is the screen width in dp and the width is that
            // value divided by videoRatio, both set before the 90-degree rotation. For example,
            // 360 dp and a videoRatio of 0.5625 give 360 by 640 dp.
            SPDPLayout.init(playerView).clear().center(view).debugMode().height(SPUtils.px2dp(SPUtils.getScreenPxWidth()))
                    .width(SPUtils.px2dp(SPUtils.getScreenPxWidth()) / playerManager.videoRatio);
            SPAnimate.init(playerView).rotate(100, 0, 90);
            fullscreen = true;
            controlView.setVisibility(GONE);
            SPDPLayout.init(controlViewFullscreen).center(view).height(SPUtils.screenWidth()).width(SPUtils.screenHeight());
            controlViewFullscreen.requestLayout();
            SPAnimate.init(controlViewFullscreen).show(100);
            // A fresh 3 s hide is queued each time fullscreen is entered, so a hide left from an
            // earlier session can't cut this one short.
            likeHandler.removeMessages(2);
            likeHandler.sendEmptyMessageDelayed(2, 3000);
        }
        view.requestLayout();

        // Tells the owner the new state after the layout has been changed.
        listener.onChildAction("toggleFullscreen", fullscreen);
    }

    @Override
    public boolean onLike(View view, MotionEvent event) {
        // Only ACTION_DOWN counts, so one tap adds one like. Returning true takes the rest of the
        // gesture. Each tap pushes the sync back by 5 s, so a burst of taps sends a single
        // request.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            list.like_count ++;
            updateLikeCount(list);
            if (likeHandler != null) {
                likeHandler.removeMessages(1);
                likeHandler.sendEmptyMessageDelayed(1, 5000);
            }
        }
        return true;
    }

    @Override
    public void onShare() {
        SPShareHelper.ShareObject shareObject = new SPShareHelper.ShareObject();
        shareObject.name = list.name;
        shareObject.url = list.getShareWebLink();
        shareObject.posterUrl = list.getPosterUrl("middle_play");
        SPActionSheet.create(getContext()).share().onClick(new SPShareHelper(shareObject)).show();
    }

    @Override
    public void onReport() {
        // Any reason chosen shows the loading overlay and closes the sheet. After 1000 ms it shows
        // the success message and hides the overlay.
        SPActionSheet.create(SPUtils.getContext()).setTitle(R.string.choose_report_type)
                .setActionSheetData(new int[] {R.string.report_reason_politic, R.string.report_reason_values, R.string.report_reason_publish, R.string.report_reason_other})
                .onClick(new SPActionSheet.Listener() {
                    @Override
                    public void onItemClick(SPActionSheet actionSheet, int position, Object data) {
                        SPLoading.getInstance().show();
                        actionSheet.hide();
                        ThreadUtils.runOnUiThreadDelayed(() -> {
                            SPUtils.showSuccess(R.string.report_success);
                            SPLoading.getInstance().hide();
                        }, 1000);
                    }
                }).show();
    }

    @Override
    public void openRelatedVideo() {
        // Fullscreen is left first so the player layout and the listener are back in portrait
        // before the detail screen opens.
        if (fullscreen) {
            toggleFullscreen();
        }
        SPShortListDetailFragment fragment = new SPShortListDetailFragment();
        fragment.setParam("list", list);
        Activity currentActivity = ActivityUtils.getTopActivity();
        if (currentActivity instanceof SPBaseActivity) {
            ((SPBaseActivity)currentActivity).navigateTo(fragment);
        }
    }

    /**
     * Both control views get the list, so the count looks the same in either mode.
     */
    public void updateLikeCount(SPShortVideoList list) {
        controlView.setList(list);
        controlViewFullscreen.setList(list);
    }

    @Override
    public void setData(SPShortVideoList list) {
        super.setData(list);
        controlView.setList(list);
        controlViewFullscreen.setList(list);
        // This sets the starting point for the like difference; it must be set before any sync
        // runs, or the first request would send the whole count.
        this.lastLikeCount = list.like_count;
        updateLikeCount(list);

        // The poster is blurred at radius 100 into maskView. If loading fails, the mask is left
        // unchanged.
        Picasso.get().load(this.list.getPosterUrl("middle_movie")).into(posterTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Blurry.with(getContext()).radius(100).from(bitmap).into(maskView);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels a pending like sync and drops the handler. onLike and onPrepared check for null,
        // so no sync is scheduled until the next attach.
        if (likeHandler != null) {
            likeHandler.removeMessages(1);
            likeHandler = null;
        }
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        super.onPrepared(iMediaPlayer);
        // After the player is ready, a sync runs 100 ms later. With no new taps it sends a
        // difference of 0 and picks up the server's current count.
        if (likeHandler != null) {
            likeHandler.removeMessages(1);
            likeHandler.sendEmptyMessageDelayed(1, 100);
        }
    }
}
