/*
 * Plays video on a SurfaceView inside a constraint layout. prepared records the player and
 * manager, creates the SurfaceView once and lays it out at 16:9. The SurfaceHolder callbacks then
 * attach or detach the holder's surface as it is created, changed or destroyed. The view is left
 * INVISIBLE by prepared, and videoRatioChanged runs the show animation and refits the surface to
 * the given ratio.
 */
package com.lanlarex.tiyatir.view.video;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;

import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPAnimate;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPPlayerManager;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SPVideoPlayerView extends SPConstraintLayout implements SurfaceHolder.Callback {

    SurfaceView surfaceView;
    IMediaPlayer player;
    SPPlayerManager manager;

    public SPVideoPlayerView(@NonNull Context context) {
        super(context);
    }

    public void prepared(IMediaPlayer mediaPlayer, SPPlayerManager manager) {
        this.player = mediaPlayer;
        this.manager = manager;
        // The first call builds the SurfaceView and waits for surfaceCreated to attach it; later
        // calls reuse it and attach its current surface to the new player at once.
        if (surfaceView == null || surfaceView.getHolder() == null) {
            surfaceView = new SurfaceView(getContext());
            surfaceView.setBackgroundColor(SPColor.transparent);
            surfaceView.getHolder().addCallback(this);
            addViews(surfaceView);
        } else {
            mediaPlayer.setSurface(surfaceView.getHolder().getSurface());
        }
        SPDPLayout.init(surfaceView).widthMatchParent().centerY().ratio("16:9").heightMatchConstraint();
        SPDPLayout.update(this).widthMatchParent().ratio("16:9").heightMatchConstraint();

        setVisibility(View.INVISIBLE);

    }

    public void videoRatioChanged(float sar) {
        // surfaceView is only set in prepared, which also assigns manager, so past this guard
        // prepared has run before manager is read below.
        if(surfaceView == null) return;
        SPAnimate.init(this).show(100);
        // 0.5625 is 9/16. In full screen a sar above it makes the surface fill the height and take
        // its width from the ratio; otherwise it fills the width. The ratio string is "1:" plus
        // sar, e.g. "1:0.5625".
        if (sar > 0.5625 && manager.playerMode == SPConstant.PlayerMode.FullScreen) {
            SPDPLayout.init(surfaceView).heightMatchParent().centerX().ratio("1:" + sar).widthMatchConstraint();
        } else {
            SPDPLayout.init(surfaceView).widthMatchParent().centerY().ratio("1:" + sar).heightMatchConstraint();
        }
        // Asks the parent to lay out again so the new constraints take effect.
        getParent().requestLayout();
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        if (player != null) {
            player.setSurface(holder.getSurface());
        }

    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        if (player != null) {
            player.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        if (player != null) {
            player.setSurface(null);
        }
    }
}
