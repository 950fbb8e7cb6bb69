// Stand-in for AVLoadingIndicatorView (com.wang.avi), not served by any registry: a working
// loading spinner drawn on a Canvas, with only the members this app calls. Own code.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

/**
 * Draws one of the two indicators the app names: "LineScalePulseOutIndicator" (five bars pulsing
 * out from the middle one); any other name gives "BallScaleIndicator" (a disc growing and fading).
 * Hidden means GONE, as in the library: a container that wraps it (a list's refresh header) shrinks.
 */
public class AVLoadingIndicatorView extends View {
    private static final long PERIOD_MS = 1000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean bars;

    public AVLoadingIndicatorView(Context context) {
        super(context);
        paint.setColor(0xFFFFFFFF);
    }

    public void setIndicator(String name) {
        bars = "LineScalePulseOutIndicator".equals(name);
        invalidate();
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void show() {
        animate().cancel();
        setAlpha(1);
        setVisibility(VISIBLE);
    }

    public void hide() {
        animate().cancel();
        setVisibility(GONE);
    }

    public void smoothToShow() {
        animate().cancel();
        if (getVisibility() != VISIBLE) setAlpha(0);
        setVisibility(VISIBLE);
        animate().alpha(1).setDuration(200);
    }

    public void smoothToHide() {
        animate().cancel();
        animate().alpha(0).setDuration(200).withEndAction(() -> setVisibility(GONE));
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = (int) (30 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthSpec), resolveSize(size, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2, cy = getPaddingTop() + h / 2;
        float t = (SystemClock.uptimeMillis() % PERIOD_MS) / (float) PERIOD_MS;
        int alpha = paint.getAlpha();
        if (bars) {
            float step = w / 9; // five bars with gaps between them
            for (int i = 0; i < 5; i++) {
                float phase = t - Math.abs(i - 2) * 0.12f;
                float scale = 0.4f + 0.6f * (float) Math.abs(Math.cos(Math.PI * phase));
                float x = getPaddingLeft() + step * (2 * i + 0.5f);
                canvas.drawRoundRect(x, cy - h / 2 * scale, x + step, cy + h / 2 * scale, step / 2, step / 2, paint);
            }
        } else {
            paint.setAlpha((int) (alpha * (1 - t)));
            canvas.drawCircle(cx, cy, Math.min(w, h) / 2 * t, paint);
            paint.setAlpha(alpha);
        }
        if (isShown()) postInvalidateOnAnimation();
    }
}
