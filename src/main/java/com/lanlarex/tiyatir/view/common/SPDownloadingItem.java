/*
 * Draws one row in a list of episode downloads: a circular progress ring at the left with a
 * start/stop icon centered on it, the title at the right and, while downloading, a byte counter
 * under the title. setData stores the episode and syncs the row to its downloadState. While the
 * row is attached to a window it listens on the default EventBus and keeps only messages whose
 * "id" matches the stored episode. State messages reload the episode from its table and run
 * updateState again, and progress messages move the ring and the counter text. Tapping the ring
 * passes the stored episode to SPEpisode.runDownload.
 */
package com.lanlarex.tiyatir.view.common;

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
import com.lanlarex.tiyatir.model.SPEpisode;
import com.lanlarex.tiyatir.model.SPMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SPDownloadingItem extends SPBaseItem<SPEpisode> {

    // fields
    SPTextView titleView, downloadInfo;
    /**
     * Set by setData, and read by the ring's click listener and by onSPMessage, so the row must be
     * bound before either one runs.
     */
    SPEpisode episode;
    SPImageButton downloadIcon;
    CircularProgressBar circularProgressBar;
    public SPDownloadingItem(Context context) {
        super(context);
    }

    // init
    @Override
    public void setupView() {
        super.setupView();

        // new
        titleView=new SPTextView(getContext(),7, SPColor.text);
        // container
        addContainer();
        circularProgressBar = new CircularProgressBar(getContext());
        circularProgressBar.setProgress(0.0f);
        circularProgressBar.setBackgroundStrokeColor(SPColor.tagBackground);
        circularProgressBar.setDrawBackgroundStroke(true);
        circularProgressBar.setBackgroundStrokeWidth(SPUtils.dp2px(3));
        circularProgressBar.setForegroundStrokeCap(Paint.Cap.ROUND);
        circularProgressBar.setForegroundStrokeColor(SPColor.primary);
        // With animation on, each setProgress call moves the ring smoothly instead of jumping.
        circularProgressBar.setAnimateProgress(true);
        // icon
        downloadIcon=new SPImageButton(getContext());
        downloadIcon.setImageResource(R.drawable.ic_start_download);
        // The icon lies on top of the ring but takes no clicks, so taps reach the ring, which owns
        // the listener.
        downloadIcon.setClickable(false);
        // The lambda reads the field when the tap happens, so it always uses whichever episode is
        // bound at that moment.
        circularProgressBar.setOnClickListener(v->SPEpisode.runDownload(episode));
        downloadInfo=new SPTextView(getContext(),6,SPColor.text2);
        downloadInfo.setTypeface(Typeface.DEFAULT);
        // The byte counter stays hidden until updateState sees a running download.
        downloadInfo.setVisibility(GONE);
        view.addViews(circularProgressBar,downloadIcon,downloadInfo,titleView);
        view.addBorder(SPConstant.BorderType.Bottom);
        // layout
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
        SPDPLayout.init(downloadInfo)
                .topToBottomOf(titleView)
                .rightToRightOf(titleView);
        SPDPLayout.init(circularProgressBar)
                .size(30)
                .leftToLeftOf(view,10)
                .centerY();
        // The 26dp icon is centered inside the 30dp ring.
        SPDPLayout.init(downloadIcon)
                .size(26)
                .center(circularProgressBar);


    }

    // data
    @Override
    public void setData(SPEpisode data) {
        super.setData(data);
        // save
        episode =data;
        // title
        titleView.setText(data.downloadTitle);
        // Picks the icon, the counter's visibility and the title's position from the stored
        // downloadState.
        updateState(episode);
    }

    // eventbus
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach, as a pair, stops a detached row from
        // receiving download events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    // state 2 means the download is running
    public void updateState(SPEpisode episode) {
        // While the download runs, the title moves up to 5dp from the top so the counter fits
        // under it. clear() removes the earlier centerY constraint first. In every other state the
        // title is centered vertically again.
        if(episode.downloadState==2){
            downloadIcon.setImageResource(R.drawable.ic_stop_download);
            downloadInfo.setVisibility(VISIBLE);
            SPDPLayout.init(titleView)
                    .clear()
                    .rightToRightOf(view,10)
                    .topToTopOf(view,5);
        }else {
            downloadIcon.setImageResource(R.drawable.ic_start_download);
            downloadInfo.setVisibility(GONE);
            SPDPLayout.init(titleView)
                    .rightToRightOf(view,10)
                    .centerY();

        }
    }

    // event
    @Subscribe
    public void onSPMessage(SPMessage msg){
        // Messages without an "id" are dropped. The value is cast to int, so it must be stored as
        // an Integer.
        if(msg.info.get("id")==null)return;
        int id=(int)msg.info.get("id");
        if(id!=episode.id)return;
        switch (msg.type){
            case DownloadState:
                // The state comes from the stored episode record, which is read fresh, not from
                // fields carried in the message.
                updateState(SPEpisode.getTable().one(id));
                break;
            case DownloadProgress:
                // The progress value goes straight to the ring. The counter shows the current and
                // total bytes of the Progress object joined as "current/total".
                float progress=(float)msg.info.get("progress");
                Progress info=(Progress)msg.info.get("info");
                circularProgressBar.setProgress(progress);
                downloadInfo.setText(SPUtils.bytes2String(info.currentBytes) + "/" + SPUtils.bytes2String(info.totalBytes));
                break;
        }
    }
}
