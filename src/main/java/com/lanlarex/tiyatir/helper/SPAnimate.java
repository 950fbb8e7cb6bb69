package com.lanlarex.tiyatir.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import com.lanlarex.tiyatir.general.SPConstant;

/**
 * Fluent view animator: SPAnimate.init(v).on(listener).hide(100). show, hide, run, rotate and
 * scale start the animation; the listener gets Complete when it ends, also when a newer animation
 * of the same property cut it short, so popups waiting for it are always dismissed.
 */
public class SPAnimate {

    /**
     * The only state sent is Complete, once per started animation.
     */
    public interface SPAnimateListener {
        void onAnimationState(SPConstant.SPAnimateState state);
    }

    private final View view;
    private SPAnimateListener listener;
    private float moveDp;

    private SPAnimate(View view) {
        this.view = view;
    }

    public static SPAnimate init(View view) {
        return new SPAnimate(view);
    }

    public SPAnimate on(SPAnimateListener listener) {
        this.listener = listener;
        return this;
    }

    /** Target translationY in dp for run(); 0 is the view's laid-out position. */
    public SPAnimate moveVertically(float dp) {
        moveDp = dp;
        return this;
    }

    /** A view that is not VISIBLE fades in from transparent; a visible one from its alpha. */
    public void show(long ms) {
        if (view.getVisibility() != View.VISIBLE) {
            // Alpha is set before the view turns visible, so no frame shows it at its old alpha.
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        start(ObjectAnimator.ofFloat(view, View.ALPHA, 1f), ms, null);
    }

    /** Fades out, then makes the view INVISIBLE so it no longer takes touches. */
    public void hide(long ms) {
        start(ObjectAnimator.ofFloat(view, View.ALPHA, 0f), ms, () -> view.setVisibility(View.INVISIBLE));
    }

    public void run(long ms) {
        // Converted when the animation starts. A moveDp left at 0 brings the view back to its
        // laid-out place.
        start(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, SPUtils.dp2px(moveDp)), ms, null);
    }

    public void rotate(long ms, float fromDegrees, float toDegrees) {
        // Starts from fromDegrees, unlike the other animations, which start from the current
        // value.
        start(ObjectAnimator.ofFloat(view, View.ROTATION, fromDegrees, toDegrees), ms, null);
    }

    public void scale(float scale, long ms) {
        start(ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, scale),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, scale)), ms, null);
    }

    private void start(ObjectAnimator animator, long ms, Runnable endAction) {
        animator.setDuration(ms);
        // A new animation of the same property replaces a running one instead of fighting it.
        animator.setAutoCancel(true);
        animator.addListener(new AnimatorListenerAdapter() {
            // onAnimationEnd also runs after a cancel. The flag keeps a cut-short hide from making
            // the view INVISIBLE after a newer show has made it visible.
            boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && endAction != null) endAction.run();
                if (listener != null) listener.onAnimationState(SPConstant.SPAnimateState.Complete);
            }
        });
        animator.start();
    }
}
