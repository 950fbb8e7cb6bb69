package com.lanlarex.tiyatir.view.common;

import android.animation.ValueAnimator;
import android.content.Context;

import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Pull-to-refresh header of SPRecyclerView: the pull grows the container, a release past 60dp
 * starts a refresh (held at 60dp with a spinner until Normal), a shorter one springs back.
 */
public class SPRefreshView extends SPConstraintLayout {
    private static final float REFRESH_HEIGHT = 60;
    AVLoadingIndicatorView loadingIndicatorView;
    SPConstant.LoadState state = SPConstant.LoadState.Normal;
    /** The container's height in px. */
    int height;

    public SPRefreshView(Context context) {
        super(context);
        setup();
    }

    @Override
    public void setup() {
        super.setup();
        addContainer();
        loadingIndicatorView = new AVLoadingIndicatorView(getContext());
        loadingIndicatorView.setIndicator("BallScaleIndicator");
        loadingIndicatorView.setIndicatorColor(SPColor.primary);
        loadingIndicatorView.hide();
        view.addViews(loadingIndicatorView);

        SPDPLayout.init(this).widthMatchParent().heightWrapContent();
        setHeight(0);
        SPDPLayout.init(loadingIndicatorView).center(view).width(40).height(40);
    }

    /** dy: the finger's move in px, already damped by the list. */
    public void onMove(float dy) {
        // During a refresh the header stays at 60dp and pulls are ignored until setLoadState
        // leaves Loading.
        if (state == SPConstant.LoadState.Loading) return;
        // Pushing back up never shrinks the container below zero.
        setHeight(Math.max(0, height + (int) dy));
        if (height > 0) loadingIndicatorView.show();
    }

    /** True when the pull was long enough to refresh. */
    public boolean releaseAction() {
        // A release during a refresh neither restarts it nor collapses the header.
        if (state == SPConstant.LoadState.Loading) return false;
        if (height >= SPUtils.dp2px(REFRESH_HEIGHT)) {
            setLoadState(SPConstant.LoadState.Loading);
            return true;
        }
        setLoadState(SPConstant.LoadState.Normal);
        return false;
    }

    public void setLoadState(SPConstant.LoadState state) {
        this.state = state;
        if (state == SPConstant.LoadState.Loading) {
            setHeight(SPUtils.dp2px(REFRESH_HEIGHT));
            loadingIndicatorView.smoothToShow();
        } else {
            // Collapses from the current height to 0 in 300 ms; every frame goes through
            // setHeight, so height follows the animation.
            ValueAnimator animator = ValueAnimator.ofInt(height, 0);
            animator.addUpdateListener(animation -> setHeight((int) animation.getAnimatedValue()));
            animator.setDuration(300).start();
            loadingIndicatorView.smoothToHide();
        }
    }

    private void setHeight(int px) {
        height = px;
        // height stays in px for the threshold check, while the layout takes dp.
        SPDPLayout.init(view).widthMatchParent().height(SPUtils.px2dp(px));
    }
}
