/*
 * Shows an SPAlert in a centred card with an image, the alert's title and description, and one
 * action button. setup builds the views, and setAlert fills them, so setAlert must run after
 * setup. setAlert also has to run before hide, which reads the alert id. The alert's url sets the
 * button label and what a click does: it either opens the url and closes the dialog, or downloads
 * an APK with percentage progress on the button and starts the install when the download
 * completes. Closing the dialog dismisses it and stores a local "true" flag keyed by the alert id.
 */
package com.lanlarex.tiyatir.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPButton;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPImageView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPAlert;
import com.squareup.picasso.Picasso;
import com.xuexiang.xupdate._XUpdate;

import java.io.File;

public class SPNotifyDialog extends SPBaseDialog {

    SPImageView backgroundView;
    SPTextView bindInfo;
    SPTextView bindPromotion;
    SPButton bindButton;
    SPImageButton closeBtn;

    SPAlert alert;

    public SPNotifyDialog(Context context) {
        super(context);
    }

    @Override
    public void setup() {
        super.setup();
        closeBtn = new SPImageButton(getContext(), R.drawable.ic_close);
        closeBtn.setOnClickListener(v -> {
            if (isActivated()) return;
            hide();
        });

        backgroundView = new SPImageView(getContext());
        backgroundView.setImageResource(R.drawable.ic_phone);
        bindButton = new SPButton(getContext(), SPSize.title, SPColor.white);
        bindButton.setBackgroundColor(SPColor.wechat);
        bindButton.setText(R.string.new_user_gift_btn);

        bindPromotion = new SPTextView(getContext(), 12, SPColor.primary);

        bindPromotion.setText(R.string.congratulation_vip);
        bindPromotion.setGravity(Gravity.CENTER);

        bindInfo = new SPTextView(getContext(), SPSize.body, SPColor.text);
        bindInfo.setLineHeight(SPUtils.dp2px(20));
        bindInfo.setText(R.string.new_user_gift_desc);
        bindInfo.setGravity(Gravity.CENTER);
        container.addViews(backgroundView, bindButton, closeBtn, bindPromotion, bindInfo);

        // The card is centred vertically with a margin of 38 on each side of the screen.
        SPDPLayout.init(container).radius(6).widthMatchParent(view, 38).heightWrapContent().centerY().paddingBottom(20);
        SPDPLayout.init(backgroundView).radius(10).size(80).centerX(container).topToTopOf(container, 15);
        // The button is placed below the description text, which sits below the promotion title,
        // which sits below the image.
        SPDPLayout.init(bindButton).radius(25).height(50).widthMatchParent(container, 20).topToBottomOf(bindInfo, 20).padding(0, 4);
        SPDPLayout.init(closeBtn).size(40).rtlOnly().leftToLeftOf(container, 5).topToTopOf(container, 5);
        SPDPLayout.init(bindPromotion).centerX(container, 15).padding(10, 0).topToBottomOf(backgroundView, 15);
        SPDPLayout.init(bindInfo).widthMatchParent(container, 20).topToBottomOf(bindPromotion, 20);

    }

    public SPButton getBindButton() {
        return bindButton;
    }

    /**
     * Overwrites the default texts set in setup with the alert's own title and description, and
     * loads its "middle" poster into the image view.
     */
    public void setAlert(SPAlert item) {
        alert = item;
        bindPromotion.setText(item.title);
        bindInfo.setText(item.description);
        Picasso.get().load(item.getPosterUrl("middle")).into(backgroundView);

        // A url longer than 10 characters gets the detail label; a null or shorter url gets ok2.
        if (item.url != null && item.url.length() > 10) {
            bindButton.setText(R.string.detail);
        } else {
            bindButton.setText(R.string.ok2);
        }

        if (item.url != null && item.url.contains("apk")) {
            bindButton.setText(R.string.download);
        }

        bindButton.setOnClickListener(v -> {
            // A null url or one of 10 characters or fewer makes the click do nothing, and the
            // dialog stays open until the close button is used.
            if (item.url != null && item.url.length() > 10) {
                if (item.url.contains(".apk")) {
                    onDownload(v);
                } else {
                    // Non-APK urls are handed to handleUrl, and the dialog then closes, which also
                    // records the alert as seen.
                    SPUtils.handleUrl(item.url);
                    hide();
                }

            }
        });

    }

    public void onDownload(View view) {
        if (isActivated()) return;
        view.setActivated(true);
        // The file is saved as main.apk in the "Apk" storage path, the same name the install step
        // reads back.
        PRDownloader.download(alert.url, SPUtils.storagePath("Apk"), "main.apk").build()
                .setOnProgressListener(progress ->
                        {
                            // Progress callbacks are moved to the UI thread before the button text
                            // is changed.
                            ThreadUtils.runOnUiThread(() -> {
                                // For example, 2,500,000 of 10,000,000 bytes gives 0.25, shown as
                                // "25.00%". If totalBytes is 0, the float division gives NaN or
                                // Infinity instead of throwing.
                                float pro = (float) progress.currentBytes / progress.totalBytes;
                                bindButton.setText(String.format("%.2f", pro * 100) + "%");
                            });

                        }
                )
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // The dialog closes before the install is launched on the current top
                        // activity.
                        hide();
                        _XUpdate.startInstallApk(ActivityUtils.getTopActivity(), new File(SPUtils.storagePath("Apk") + "main.apk"));
                    }

                    @Override
                    public void onError(com.downloader.Error error) {

                    }
                });
    }

    @Override
    public void hide() {
        super.hide();
        dismiss();
        // Requires setAlert to have been called first, because alert is dereferenced here.
        SPUtils.setLocalData("alert_" + alert.id, "true");
    }

}
