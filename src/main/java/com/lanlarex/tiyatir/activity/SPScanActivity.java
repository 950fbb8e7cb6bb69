/*
 * Shows a black screen with a top bar and polls camera frames for a QR code on the main thread
 * while the activity is resumed. Once a code decodes, polling stops and a single invite request is
 * sent, and its outcome closes the screen.
 */
package com.lanlarex.tiyatir.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.king.zxing.util.CodeUtils;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPBindState;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.view.common.SPTopBar;

import org.greenrobot.eventbus.EventBus;

import stubs.camera.CameraFrames;

/**
 * Scans a friend's invite QR code (SPQrcodeItem: the friend's user id, AES-encrypted with the
 * app's key) from the camera frames and hands the code text to the invite check
 * web@web.is-invited, which answers with the inviter; the invite bar then reloads its state.
 */
public class SPScanActivity extends Activity {
    /**
     * Main-looper handler, so each scan step and the UI work it triggers run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scan = this::scanFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SPConstraintLayout root = new SPConstraintLayout(this);
        root.setBackgroundColor(SPColor.black);
        SPTopBar topBar = new SPTopBar(this, R.string.scan_qr);
        topBar.backBtn.setVisibility(View.VISIBLE);
        topBar.backBtn.setOnClickListener(v -> finish());
        root.addViews(topBar);
        SPDPLayout.update(topBar).topToTopOf(root);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling restarts each time the screen returns to the front.
        handler.post(scan);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending step stops polling in the background, but a request already sent
        // still completes and finishes the activity.
        handler.removeCallbacks(scan);
    }

    private void scanFrame() {
        Bitmap frame = CameraFrames.take();
        String code = frame == null ? null : CodeUtils.parseQRCode(frame);
        if (code == null) {
            // With no frame or no readable code it tries again in 300 ms. Nothing is re-posted
            // after a hit, so one decoded code sends one request.
            handler.postDelayed(scan, 300);
            return;
        }
        SPApi.post(SPBindState.class, "web@web.is-invited")
                .addParam("code", code)
                .onOne(state -> EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.ReloadUserBindInfo)))
                .onComplete(res -> {
                    // A negative rc marks an error and its message is shown; the screen closes in
                    // either case.
                    if (res.rc < 0) {
                        SPUtils.showError(res.msg);
                    }
                    finish();
                });
    }
}
