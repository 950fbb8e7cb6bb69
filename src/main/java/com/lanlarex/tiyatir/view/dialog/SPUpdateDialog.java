/*
 * Update prompt that shows an SPApp's version name and description, downloads its package when the
 * button is tapped, shows progress as a bar and a percentage, and starts the installer when the
 * download is done. getInstance keeps one dialog and replaces it when a different context is
 * passed. setApp must come before show, which resets the progress state and fills in the texts
 * from the app. Closing stores the current time in seconds under update_time.
 */
package com.lanlarex.tiyatir.view.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPImageView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPApp;
import com.xuexiang.xupdate._XUpdate;

import java.io.File;

public class SPUpdateDialog extends SPBaseDialog {
    /**
     * volatile so that the double-checked creation in getInstance gives other threads a fully
     * built dialog.
     */
    private volatile static SPUpdateDialog mInstance;
    public static final String updating_local_key = "updating_local_key";
    SPApp app;
    Context mContext;

    SPImageView backgroundView;
    SPImageButton closeBtn;
    SPTextView newVersion, description, newVersionName, downloadButton;
    SPConstraintLayout updateProgress;
    /**
     * Time of the last progress redraw in ms, used to limit redraws to one every 50 ms.
     */
    long lastTimeUpdate;

    public static SPUpdateDialog getInstance(Context context) {
        // A new dialog is created when none exists or the cached one holds a different context,
        // compared by identity; the check is repeated inside the lock so only one thread creates
        // it.
        if (mInstance == null || mInstance.mContext != context) {
            synchronized (SPUpdateDialog.class) {
                if (mInstance == null || mInstance.mContext != context) {
                    mInstance = new SPUpdateDialog(context);
                }
            }
        }
        mInstance.mContext = context;
        return mInstance;
    }


    public SPUpdateDialog(Context context) {
        super(context);
    }

    public SPUpdateDialog setApp(SPApp app) {
        this.app = app;
        return this;
    }

    @Override
    public void setup() {
        super.setup();

        closeBtn = new SPImageButton(getContext(), R.drawable.ic_close);
        closeBtn.setOnClickListener(view -> {
            if (isActivated()) {
                return;
            }
            hide();
        });

        backgroundView = new SPImageView(getContext());
        backgroundView.setImageResource(R.drawable.ic_update);


        downloadButton = new SPTextView(getContext(), 7f, SPColor.white);
        downloadButton.setBackgroundColor(SPColor.primary);
        downloadButton.setOnClickListener(this::onDownload);
        downloadButton.setText(R.string.download);
        downloadButton.setGravity(Gravity.CENTER);

        newVersion = new SPTextView(getContext(), 9f, SPColor.white);
        newVersion.setText(R.string.new_version_finded);

        description = new SPTextView(getContext(), 7f, SPColor.white);
        description.setLineHeight(SPUtils.dp2px(20));

        newVersionName = new SPTextView(getContext(), 11f, SPColor.white);
        newVersionName.setTypeface(Typeface.DEFAULT);

        updateProgress = new SPConstraintLayout(getContext());

        container.addViews(backgroundView, downloadButton, closeBtn, newVersion, newVersionName, description, updateProgress);

        // The card is inset 50 on each side, and its height follows a 1:1.46 ratio to its width;
        // the background image fills it and the other views sit on top.
        SPDPLayout.init(container)
                .radius(6)
                .widthMatchParent(view, 50)
                .ratio("1:1.46")
                .heightMatchConstraint().centerY();

        SPDPLayout.init(backgroundView).widthMatchParent().heightMatchParent();

        SPDPLayout.init(downloadButton).radius(4)
                .widthMatchParent(container, 20)
                .bottomToBottomOf(container, 20).padding(8);

        SPDPLayout.init(closeBtn).size(40)
                .rtlOnly()
                .leftToLeftOf(container, 5)
                .topToTopOf(container, 5);

        SPDPLayout.init(newVersion).leftToLeftOf(container, 15).topToBottomOf(closeBtn);
        SPDPLayout.init(newVersionName).leftToLeftOf(container, 15).topToBottomOf(newVersion, 5);

        SPDPLayout.init(description)
                .widthMatchParent(container, 20)
                .bottomToTopOf(downloadButton, 15)
                .topToBottomOf(newVersionName, 20).heightMatchConstraint();


        // Thin bar along the card's bottom edge; its width is set in px during the download and
        // reset to 0 by show and onError.
        SPDPLayout.init(updateProgress)
                .width(30)
                .radius(2).
                bottomToBottomOf(container)
                .leftToLeftOf(container).height(4).backgroundColor(SPColor.primary);
    }


    @Override
    public void hide() {
        super.hide();
        // Stores whole seconds as a string, e.g. 1000500 ms is saved as "1000".
        SPUtils.setLocalData("update_time", "" + System.currentTimeMillis() / 1000);
        dismiss();
    }

    public void onDownload(View v) {
        // The activated flag marks a download in progress, so repeated taps start no second
        // download; onError clears it so the user can retry.
        if (v.isActivated()) {
            return;
        }
        v.setActivated(true);

        // The URL is the static base URL resource plus app.filename; the file is saved as main.apk
        // in the Apk storage path, the same path the installer is given.
        PRDownloader.download(SPUtils.getString(R.string.static_base_url) + app.filename, SPUtils.storagePath("Apk"), "main.apk")
                .build()
                .setOnProgressListener(progress -> {
                    // Progress callbacks that arrive within 50 ms of the last redraw are skipped.
                    if (System.currentTimeMillis() - lastTimeUpdate < 50) {
                        return;
                    }
                    lastTimeUpdate = System.currentTimeMillis();
                    ThreadUtils.runOnUiThread(() -> {
                        // Fraction done, e.g. 5,000,000 of 20,000,000 bytes gives 0.25: the bar
                        // becomes a quarter of the card width and the button reads 25.00%.
                        float r = (float) progress.currentBytes / (float) progress.totalBytes;
                        SPDPLayout.update(updateProgress).widthPx((int) (container.getWidth() * r));
                        downloadButton.setText(String.format("%.2f", r * 100) + "%");
                    });
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Hiding first also records update_time; the saved file is then passed to
                        // the installer from the top activity.
                        hide();
                        _XUpdate.startInstallApk(ActivityUtils.getTopActivity(), new File(SPUtils.storagePath("Apk") + "main.apk"));
                    }

                    @Override
                    public void onError(com.downloader.Error ex) {
                        // Runs on the UI thread: clears the bar, re-enables the button and
                        // restores its label.
                        ThreadUtils.runOnUiThread(() -> {
                            SPDPLayout.update(updateProgress).widthPx(0);
                            downloadButton.setActivated(false);
                            downloadButton.setText(R.string.download);
                        });
                    }
                });
    }

    @Override
    public SPBaseDialog show() {
        // The dialog is shared, so progress and button state from an earlier download are cleared
        // on every show.
        SPDPLayout.update(updateProgress).widthPx(0);
        downloadButton.setActivated(false);
        downloadButton.setText(R.string.download);
        // app must already be set, since the version and description come from it.
        newVersionName.setText(app.version);
        description.setText(app.description);
        return super.show();
    }
}
