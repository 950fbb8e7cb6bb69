/*
 * Preview item for a live stream that adds an "enter live" badge with an animated indicator, a
 * title and a description on top of the base player. Tapping anywhere on it pauses playback and
 * opens the live detail screen for the same list. The text stack is anchored from the bottom: the
 * description sits 30 dp above the bottom with 20 dp side margins, the title 10 dp above it, and
 * the badge 40 dp above the title.
 */
package com.lanlarex.tiyatir.view.live;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.blankj.utilcode.util.ActivityUtils;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseActivity;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.fragment.live.SPLivePlayerDetailFragment;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.model.SPShortVideoList;
import com.wang.avi.AVLoadingIndicatorView;

public class SPVideoLivePlayerPreviewItem extends SPVideoLivePlayerBaseItem {
    SPTextView titleView, descriptionView;
    SPTextView liveInfo;
    AVLoadingIndicatorView loadingIndicatorView;

    public SPVideoLivePlayerPreviewItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();

        view.setOnClickListener(v -> {
            // Playback is paused before navigating, whether or not a base activity is found to
            // open the screen.
            playerManager.pause();
            SPLivePlayerDetailFragment fragment = new SPLivePlayerDetailFragment();
            fragment.setParam("list", list);
            Activity currentActivity = ActivityUtils.getTopActivity();
            if (currentActivity instanceof SPBaseActivity) {
                ((SPBaseActivity)currentActivity).navigateTo(fragment);
            }
        });

        liveInfo = new SPTextView(getContext(), SPSize.body, SPColor.white);
        liveInfo.setText(R.string.enter_live);
        liveInfo.setBackgroundResource(R.drawable.live_info_bg);
        liveInfo.setGravity(Gravity.CENTER);

        loadingIndicatorView = new AVLoadingIndicatorView(getContext());
        loadingIndicatorView.setIndicator("LineScalePulseOutIndicator");
        loadingIndicatorView.setIndicatorColor(SPColor.white);

        titleView = new SPTextView(getContext(), SPSize.title, SPColor.white);

        descriptionView = new SPTextView(getContext(), SPSize.body, SPColor.white);
        descriptionView.setLineHeightDp(22);
        descriptionView.setMaxLines(3);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        view.addViews(liveInfo, loadingIndicatorView, titleView, descriptionView);

        // The 50 dp right padding leaves room for the 40 dp indicator, which sits 5 dp inside the
        // badge's right edge.
        SPDPLayout.init(liveInfo).height(40).centerX(view).bottomToTopOf(titleView, 40).paddingRight(50);
        SPDPLayout.init(loadingIndicatorView).rtlOnly().size(40).padding(10).centerY(liveInfo).rightToRightOf(liveInfo, 5);

        // The title takes the description's left and right edges, so both share the same width.
        SPDPLayout.init(titleView).rightToRightOf(descriptionView).bottomToTopOf(descriptionView, 10).leftToLeftOf(descriptionView).widthMatchConstraint();
        SPDPLayout.init(descriptionView).rightToRightOf(view, 20).widthMatchConstraint().bottomToBottomOf(view, 30).leftToLeftOf(view, 20);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadingIndicatorView.show();
        // Raised again after the base attach so these views stay above the player.
        liveInfo.bringToFront();
        loadingIndicatorView.bringToFront();
        titleView.bringToFront();
        descriptionView.bringToFront();
    }

    @Override
    public void setData(SPShortVideoList list) {
        super.setData(list);
        titleView.setText("@ " + this.list.name);
        descriptionView.setText(this.list.description);
    }
}
