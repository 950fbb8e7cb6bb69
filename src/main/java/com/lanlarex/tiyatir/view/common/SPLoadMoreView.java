/*
 * Acts as a loading footer. setState(Loading) sets the container to 60dp and fades in a spinner.
 * Any other state animates the container's height from its current value down to 0 over 300ms and
 * fades the spinner out. The public state field keeps the last value passed to setState.
 */
package com.lanlarex.tiyatir.view.common;

import android.animation.ValueAnimator;
import android.content.Context;

import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.wang.avi.AVLoadingIndicatorView;

public class SPLoadMoreView extends SPConstraintLayout{
    AVLoadingIndicatorView loadingIndicatorView;
    /**
     * Starts as Normal, with the spinner hidden.
     */
    public SPConstant.LoadState state=SPConstant.LoadState.Normal;
    public SPLoadMoreView(Context context) {
        super(context);
        setup();
    }

    @Override
    public void setup() {
        super.setup();
        addContainer();
        loadingIndicatorView=new AVLoadingIndicatorView(getContext());
        loadingIndicatorView.setIndicator("BallScaleIndicator");
        loadingIndicatorView.setIndicatorColor(SPColor.primary);
        loadingIndicatorView.hide();
        view.addViews(loadingIndicatorView);

        // This view wraps its content, so its own height follows the container's animated height.
        SPDPLayout.init(this)
                .widthMatchParent()
                .heightWrapContent();
        SPDPLayout.init(loadingIndicatorView)
                .center(view)
                .width(40)
                .height(40)
                .margin(10);

    }

    public void setState(SPConstant.LoadState state) {
        this.state = state;
        if(state==SPConstant.LoadState.Loading){
            // The height is set before the spinner fades in, so the spinner appears in a container
            // that already has room for it.
            SPDPLayout.init(view)
                    .widthMatchParent()
                    .height(60);
            loadingIndicatorView.smoothToShow();
        }else {
            smoothScrollTo(0);
            loadingIndicatorView.smoothToHide();
        }
    }

    private void smoothScrollTo(int destHeight){
        // Animates from the container's current height in pixels to destHeight. Each frame
        // converts the value back to dp because SPDPLayout.height takes dp. Example: at density 3,
        // a 60dp container goes from 180px down to 0.
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), destHeight);
        animator.setDuration(300).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                SPDPLayout.init(view)
                        .widthMatchParent()
                        .height(SPUtils.px2dp(((int) animation.getAnimatedValue())));
            }
        });
        animator.start();

    }
}
