/*
 * A 50-high list row for one download: a circular progress ring with a start or stop icon on top
 * of it, a title on the right, and a byte count under the title shown only while downloading. The
 * row is registered with the default EventBus only while it is attached to a window, so subclass
 * @Subscribe handlers get messages only for rows on screen. Subclasses bind their model in
 * setData, call updateState with its download state, pass progress messages to updateProgress and
 * override startDownload, which a tap on the ring calls.
 */
package com.lanlarex.tiyatir.view.download;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.budiyev.android.circularprogressbar.CircularProgressBar;
import com.downloader.Progress;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseItem;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class SPDownloadingBaseItem<T> extends SPBaseItem<T> {

    SPTextView titleView;
    CircularProgressBar circularProgressBar;
    SPImageButton downloadIcon;
    SPTextView downloadInfo;

    public SPDownloadingBaseItem(Context context) {
        super(context);
    }

    public void setupView(){
        super.setupView();

        titleView = new SPTextView(getContext(),7,SPColor.text);
        addContainer();

        circularProgressBar = new CircularProgressBar(getContext());

        circularProgressBar.setProgress(0);
        circularProgressBar.setBackgroundStrokeColor(SPColor.tagBackground);
        circularProgressBar.setDrawBackgroundStroke(true);
        circularProgressBar.setBackgroundStrokeWidth(SPUtils.dp2px(3));

        circularProgressBar.setForegroundStrokeCap(Paint.Cap.ROUND);
        circularProgressBar.setForegroundStrokeColor(SPColor.primary);
        circularProgressBar.setAnimateProgress(true);

        // The icon is made non-clickable so touches on it fall through to the ring underneath,
        // whose listener starts the download.
        downloadIcon = new SPImageButton(getContext());
        downloadIcon.setImageResource(R.drawable.ic_start_download);
        downloadIcon.setClickable(false);

        circularProgressBar.setOnClickListener((v) -> {
            startDownload();
        });


        downloadInfo = new SPTextView(getContext(),6,SPColor.text2);
        downloadInfo.setTypeface(Typeface.DEFAULT);
        downloadInfo.setVisibility(GONE);

        view.addViews(circularProgressBar, downloadIcon,downloadInfo, titleView);
        view.addBorder(SPConstant.BorderType.Bottom);

        SPDPLayout.init(view)
                .height(50)
                .widthMatchParent();

        SPDPLayout.init(circularProgressBar)
                .size(30)
                .centerY()
                .leftToLeftOf(view);

        SPDPLayout.init(titleView)
                .rightToRightOf(view,10)
                .centerY();

        // The size line hangs under the title and shares its right edge.
        SPDPLayout.init(downloadInfo)
                .topToBottomOf(titleView)
                .rightToRightOf(titleView);

        SPDPLayout.init(circularProgressBar)
                .size(30)
                .leftToLeftOf(view,10)
                .centerY();


        SPDPLayout.init(downloadIcon)
                .size(26)
                .center(circularProgressBar);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // EventBus.register throws when the runtime class has no @Subscribe method, so only
        // subclasses that declare one can be attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Rows leaving the window stop receiving messages and are no longer held by the bus.
        EventBus.getDefault().unregister(this);
    }

    public void updateState(int state){
        // Rows are reused: the size text of the item shown before goes, until this one's progress
        // comes.
        this.downloadInfo.setText("");

        // state 2: download in progress
        if(state == 2){

            this.downloadIcon.setImageResource(R.drawable.ic_stop_download);
            this.downloadInfo.setVisibility(VISIBLE);

            // clear() drops the vertical centring so the title can sit 5 from the top, leaving
            // room for the size line below it.
            SPDPLayout.init(titleView)
                    .clear()
                    .rightToRightOf(view,10)
                    .topToTopOf(view,5);

        }else{

            this.downloadIcon.setImageResource(R.drawable.ic_start_download);
            this.downloadInfo.setVisibility(GONE);
            // Any state other than 2 hides the size line and centres the title vertically again.
            SPDPLayout.init(titleView)
                    .rightToRightOf(view,10)
                    .centerY();

        }
    }

    /**
     * Does nothing here; the ring's click calls it and subclasses override it to start their own
     * download.
     */
    public void startDownload(){

    }

    /**
     * data must hold a Float under "progress" and a Progress under "info"; a missing "progress"
     * fails on unboxing and a missing "info" fails when its bytes are read.
     */
    public void updateProgress(HashMap data){
        float progress = (float) data.get("progress");
        Progress p = (Progress) data.get("info");

        circularProgressBar.setProgress(progress);

        // Shows bytes received and total size joined by "/", each formatted by bytes2String.
        downloadInfo.setText(SPUtils.bytes2String(p.currentBytes) + "/" + SPUtils.bytes2String(p.totalBytes));

    }
}
