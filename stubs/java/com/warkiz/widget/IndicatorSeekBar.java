// Stand-in for the IndicatorSeekBar library (com.warkiz.widget), not served by any registry: a
// working seek bar drawn on a Canvas, with only the members this app calls. Own code.
package com.warkiz.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/** A track from min to max, left to right, with a round thumb; the user drags it, the app sets it. */
@SuppressLint("ViewConstructor")
public class IndicatorSeekBar extends View {
    private final Builder b;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private boolean dragging;
    private OnSeekChangeListener listener;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    IndicatorSeekBar(Builder b) {
        super(b.context);
        this.b = b;
        density = getResources().getDisplayMetrics().density;
        progress = b.min;
        paint.setStrokeCap(b.roundedCorners ? Paint.Cap.ROUND : Paint.Cap.BUTT);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /** Moves the thumb, kept within min and max; no callback. */
    public void setProgress(float value) {
        float p = Math.max(b.min, Math.min(b.max, value));
        if (p == progress) return;
        progress = p;
        invalidate();
    }

    public int getProgress() {
        return Math.round(progress);
    }

    private float radius() {
        return b.thumbSize * density / 2;
    }

    private float thumbX() {
        float range = b.max - b.min;
        float f = range <= 0 ? 0 : (progress - b.min) / range;
        return getPaddingLeft() + radius() + f * (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * radius());
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int h = (int) Math.ceil(Math.max(b.thumbSize, Math.max(b.trackBackgroundSize, b.trackProgressSize)) * density)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(h, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = getPaddingLeft() + radius();
        float right = getWidth() - getPaddingRight() - radius();
        float x = thumbX();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(b.trackBackgroundColor);
        paint.setStrokeWidth(b.trackBackgroundSize * density);
        canvas.drawLine(x, y, right, y, paint);
        paint.setColor(b.trackProgressColor);
        paint.setStrokeWidth(b.trackProgressSize * density);
        canvas.drawLine(left, y, x, y, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(b.thumbColor);
        canvas.drawCircle(x, y, radius(), paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (b.onlyThumbDraggable && Math.abs(event.getX() - thumbX()) > 2 * radius()) return false;
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                drag(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) drag(event.getX());
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return false;
                dragging = false;
                drag(event.getX());
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        return false;
    }

    private void drag(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * radius();
        float f = width <= 0 ? 0 : (x - getPaddingLeft() - radius()) / width;
        float before = progress;
        setProgress(b.min + Math.max(0, Math.min(1, f)) * (b.max - b.min));
        // The SeekParams passed here holds nothing, unlike the library's, which carries the new
        // progress and whether the user made the change.
        if (progress != before && listener != null) listener.onSeeking(new SeekParams());
    }
}
