/*
 * Displays an ad banner at a 5:1 ratio. It downloads the banner's poster file into the "gif"
 * storage folder with PRDownloader and plays it as an animated GIF. If the saved file cannot be
 * opened as a GIF, it loads the "ad" poster URL through Picasso instead. The item's padding and
 * the poster's corner radius depend on withoutPadding.
 */
package com.lanlarex.tiyatir.view.common;

import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.lanlarex.tiyatir.base.SPBaseImageItem;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPBanner;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class SPAdItem extends SPBaseImageItem<SPBanner> {
    /**
     * Holds the most recently bound banner so a download callback can tell whether its result is
     * still wanted.
     */
    public SPBanner banner;

    public SPAdItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
        title.setVisibility(GONE);
        SPDPLayout.init(this).padding(5);
        SPDPLayout.init(poster).widthMatchParent().ratio("5:1").heightMatchConstraint();
    }

    @Override
    public void setData(SPBanner data) {
        super.setData(data);
        banner = data;

        String file = data.poster;
        // The file is saved under its poster name, and both the URL and the later GifDrawable path
        // are built from that same name.
        PRDownloader.download("https://static-cdn.example/" + file + "", SPUtils.storagePath("gif"), file)
                .build()
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Compares by reference: if the item was rebound to another banner before
                        // this download finished, the result is dropped.
                        if (banner != data) {
                            return;
                        }
                        GifDrawable gifDrawable = null;
                        try {
                            gifDrawable = new GifDrawable(SPUtils.storagePath("gif") + "/" + file);
                            poster.setImageDrawable(gifDrawable);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Picasso.get().load(data.getPosterUrl("ad")).into(poster);
                        }
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // Download errors are only logged, and the poster keeps whatever it showed
                        // before.
                        LogUtils.w(error.getServerErrorMessage());
                    }
                });

        // Both branches set padding and radius explicitly, so a reused item does not keep the
        // previous banner's values.
        if (data.withoutPadding) {
            SPDPLayout.update(this).padding(0);
            SPDPLayout.update(poster).radius(0);
        } else {
            SPDPLayout.update(this).padding(5);
            SPDPLayout.update(poster).radius(10);
        }
    }
}
