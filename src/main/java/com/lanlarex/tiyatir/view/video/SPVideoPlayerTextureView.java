/*
 * Shows video through a TextureView instead of the parent's SurfaceView. prepared stores the
 * player and builds a fresh TextureView laid out at 16:9. The SurfaceTextureListener callbacks
 * then wrap the texture in a Surface and pass it to the player. prepared must run first, because
 * until then player is null and every callback skips the player. videoRatioChanged later reshapes
 * the texture to the video's ratio.
 */
package com.lanlarex.tiyatir.view.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.LogUtils;
import com.lanlarex.tiyatir.helper.SPAnimate;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPPlayerManager;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SPVideoPlayerTextureView extends SPVideoPlayerView implements TextureView.SurfaceTextureListener {

    /**
     * These fields hide the same-named player and surfaceView of SPVideoPlayerView, so the
     * parent's copies stay unset here; prepared does not call super and leaves manager unset too.
     */
    TextureView textureView;
    IMediaPlayer player;
    Surface surfaceView;

    public SPVideoPlayerTextureView(@NonNull Context context) {
        super(context);
    }

    public void prepared(IMediaPlayer player, SPPlayerManager manager) {
        this.player = player;

        // A new TextureView is built on every call, and the old one is removed from the layout
        // first.
        if(textureView != null){
            removeView(textureView);
        }

        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);

        addViews(textureView);

        SPDPLayout.init(textureView).widthMatchParent().centerY().ratio("16:9").heightMatchConstraint();
        SPDPLayout.update(this).widthMatchParent().ratio("16:9").heightMatchConstraint();
    }

    public void videoRatioChanged(float sar) {
        LogUtils.e("videoRatioChanged");
        if(textureView == null) return;
        SPAnimate.init(this).show(100);
        SPDPLayout.init(textureView).widthMatchParent().centerY().ratio("1:" + sar).heightMatchConstraint();
    }

    // Implement TextureView.SurfaceTextureListener

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        // Each call wraps the texture in a new Surface; if player is still null, the stored
        // Surface is handed over later by onSurfaceTextureUpdated.
        surfaceView = new Surface(surface);
        if (player != null) {
            player.setSurface(surfaceView);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {

        surfaceView = new Surface(surface);
        if (player != null) {
            player.setSurface(surfaceView);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        surfaceView = null;
        if (player != null) {
            player.setSurface(null);
        }

        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {

        // Runs on each new frame and hands the stored Surface, or null after destroy, to the
        // player again.
        if (player != null) {
            player.setSurface(surfaceView);
        }

    }
}
