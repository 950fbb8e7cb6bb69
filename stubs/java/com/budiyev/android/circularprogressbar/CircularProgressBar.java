// Stand-in for CircularProgressBar (com.budiyev.android.circularprogressbar), not served by any
// registry: a working progress ring drawn on a Canvas, with only the members this app calls. Own code.
package com.budiyev.android.circularprogressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/** Progress runs 0 to 100, clockwise from the top; the ring's stroke width is the background stroke width. */
public class CircularProgressBar extends View {
    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint foreground = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean drawBackground;
    private boolean animate;
    private ValueAnimator animator;
    private float shown;

    public CircularProgressBar(Context context) {
        super(context);
        for (Paint p : new Paint[]{background, foreground}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        }
    }

    public void setProgress(float progress) {
        float target = Math.max(0, Math.min(100, progress));
        if (animator != null) animator.cancel();
        if (!animate) {
            shown = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(shown, target).setDuration(300);
        animator.addUpdateListener(a -> {
            shown = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void setAnimateProgress(boolean animate) {
        this.animate = animate;
    }

    public void setDrawBackgroundStroke(boolean draw) {
        drawBackground = draw;
        invalidate();
    }

    public void setBackgroundStrokeColor(int color) {
        background.setColor(color);
        invalidate();
    }

    /**
     * Unlike the library, which also has setForegroundStrokeWidth, this stub sets the width of
     * both rings here.
     */
    public void setBackgroundStrokeWidth(float width) {
        background.setStrokeWidth(width);
        foreground.setStrokeWidth(width);
        invalidate();
    }

    public void setForegroundStrokeColor(int color) {
        foreground.setColor(color);
        invalidate();
    }

    public void setForegroundStrokeCap(Paint.Cap cap) {
        foreground.setStrokeCap(cap);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = foreground.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        if (drawBackground) canvas.drawOval(oval, background);
        canvas.drawArc(oval, -90, shown * 3.6f, false, foreground);
    }
}
