/*
 * Shows one live stream as a tall, rounded banner card: a poster, a dark mask, the stream name
 * near the top, an "enter live" label near the bottom and a looping indicator. setupView builds
 * and positions the views once. setData then loads the poster, sets the name and starts the
 * indicator. Tapping the label opens a player-detail fragment for the stored list, but only when
 * the top activity is an SPBaseActivity.
 */
package com.lanlarex.tiyatir.view.live;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseActivity;
import com.lanlarex.tiyatir.base.SPBaseImageItem;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.fragment.live.SPLivePlayerDetailFragment;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.model.SPShortVideoList;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

public class SPVideoLiveBannerItem extends SPBaseImageItem<SPShortVideoList> {
    /**
     * Kept so the click handler can pass the current item to the detail fragment.
     */
    SPShortVideoList list;
    SPTextView liveInfo;
    AVLoadingIndicatorView loadingIndicatorView;

    public SPVideoLiveBannerItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
        hideRipple();
        view.setRadius(10);
        poster.setRadius(10);
        title.setTextColor(SPColor.white);
        title.setTextSize(10);

        liveInfo = new SPTextView(getContext(), SPSize.largeBody, SPColor.white);
        liveInfo.setText(R.string.enter_live);
        liveInfo.setBackgroundResource(R.drawable.live_info_bg);
        liveInfo.setGravity(Gravity.CENTER);
        liveInfo.setOnClickListener(source -> {
            SPLivePlayerDetailFragment playerDetailFragment = new SPLivePlayerDetailFragment();
            // The fragment gets the list stored by setData; a tap before setData passes null.
            playerDetailFragment.setParam("list", list);
            Activity topActivity = ActivityUtils.getTopActivity();
            // Navigation happens only through SPBaseActivity; any other top activity makes the tap
            // do nothing.
            if (topActivity instanceof SPBaseActivity) {
                ((SPBaseActivity) topActivity).navigateTo(playerDetailFragment);
            }
        });


        View mask = new View(getContext());
        // A 30% black layer over the poster that keeps the white text readable.
        mask.setBackgroundColor(SPColor.getColorWithAlpha(0.3f, SPColor.black));

        loadingIndicatorView = new AVLoadingIndicatorView(getContext());
        loadingIndicatorView.setIndicator("LineScalePulseOutIndicator");
        loadingIndicatorView.setIndicatorColor(SPColor.white);

        view.addViews(mask, liveInfo, loadingIndicatorView);
        // The title was created before the mask was added, so it is raised to draw above the mask.
        title.bringToFront();

        SPDPLayout.init(this)
                .widthMatchParent()
                .heightWrapContent()
                .padding(5, 10);

        // Width to height 1:1.478, so a 300 px wide card is about 443 px tall.
        SPDPLayout.init(view)
                .widthMatchParent()
                .ratio("1:1.478")
                .heightMatchConstraint();

        SPDPLayout.init(mask)
                .widthMatchParent()
                .heightMatchParent();

        SPDPLayout.init(title)
                .centerX(poster)
                .topToTopOf(poster, 20);

        SPDPLayout.init(poster)
                .widthMatchParent()
                .heightMatchParent();

        SPDPLayout.init(liveInfo)
                .height(50)
                .centerX(poster)
                .bottomToBottomOf(poster, 40)
                .paddingRight(50);

        SPDPLayout.init(loadingIndicatorView).rtlOnly()
                .size(40).padding(10)
                .centerY(liveInfo)
                .rightToRightOf(liveInfo, 5);
    }

    @Override
    public void setData(SPShortVideoList list) {
        super.setData(list);
        this.list = list;
        Picasso.get().load(list.getPosterUrl("large_movie")).into(poster);
        title.setText(list.name);
        // The indicator starts as soon as data arrives and nothing here hides it, so it keeps
        // running as a live cue.
        loadingIndicatorView.show();
    }
}
