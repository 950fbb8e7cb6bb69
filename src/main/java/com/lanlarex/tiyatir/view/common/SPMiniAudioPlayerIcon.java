/*
 * Draws four rounded equalizer bars across the padded area, each scaled by a height level and
 * anchored to the bottom edge. While an animator exists, each frame moves a shared phase and
 * redraws, giving every bar a staggered sine-based height. With no animator, the bars are drawn at
 * the fixed levels in STILL. The animator is cancelled when the view is detached and started again
 * when it is reattached.
 */
package com.lanlarex.tiyatir.view.common;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lanlarex.tiyatir.helper.SPColor;

/**
 * The top bar's audio player icon: four equalizer bars, bouncing while the audio player plays and
 * still otherwise.
 */
public class SPMiniAudioPlayerIcon extends View {
    /**
     * Height fractions of the drawable area used when no animator exists; the length of this array
     * also sets the number of bars.
     */
    private static final float[] STILL = {0.45f, 0.8f, 0.6f, 0.35f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public SPMiniAudioPlayerIcon(Context context) {
        super(context);
        paint.setColor(SPColor.primary);
    }

    public void startAnimation() {
        if (animator != null) return;
        // The phase sweeps exactly one sine period over 1200 ms, so each repeat joins the last
        // without a jump.
        animator = ValueAnimator.ofFloat(0, (float) (2 * Math.PI));
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A cancelled animator started again restarts from phase 0; the null check means nothing
        // runs before startAnimation is called.
        if (animator != null) animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only cancelled here, not nulled, so reattaching resumes the animation; stopAnimation
        // alone clears it.
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }

    public void stopAnimation() {
        if (animator == null) return;
        animator.cancel();
        // Clearing the field makes onDraw fall back to STILL, and invalidate draws that still pose
        // at once.
        animator = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float bottom = getHeight() - getPaddingBottom();
        float width = getWidth() - left - getPaddingRight();
        float maxHeight = bottom - getPaddingTop();
        // Each bar takes a third of its slot as a gap.
        float slot = width / STILL.length;
        // Example: a width of 40 px gives a slot of 10 px and a bar of about 6.67 px, centred with
        // about 1.67 px on each side.
        float bar = slot * 2 / 3;
        for (int i = 0; i < STILL.length; i++) {
            float level = animator == null ? STILL[i]
                    : 0.25f + 0.75f * Math.abs((float) Math.sin(phase + i * 0.9f));
            float x = left + i * slot + (slot - bar) / 2;
            // A corner radius of half the bar width rounds both ends fully.
            canvas.drawRoundRect(x, bottom - maxHeight * level, x + bar, bottom, bar / 2, bar / 2, paint);
        }
    }
}
