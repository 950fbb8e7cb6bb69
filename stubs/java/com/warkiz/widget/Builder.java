// Stand-in for IndicatorSeekBar's Builder (com.warkiz.widget), not served by any registry: the
// options this app sets through IndicatorSeekBar.with(context)...build(). Sizes are in dp. Own code.
package com.warkiz.widget;

import android.content.Context;

public class Builder {
    final Context context;
    int trackBackgroundColor = 0xFFD7D7D7;
    int trackProgressColor = 0xFF4285F4;
    int thumbColor = 0xFF4285F4;
    boolean roundedCorners;
    float trackBackgroundSize = 2;
    float trackProgressSize = 2;
    float thumbSize = 14;
    float min;
    float max = 100;
    boolean onlyThumbDraggable;

    Builder(Context context) {
        this.context = context;
    }

    /**
     * The value bubble above the thumb: indicatorColor, indicatorTextSize and showIndicatorType
     * are taken, and type 0 (the only one the app asks for) shows no bubble.
     */
    public Builder indicatorColor(int color) {
        return this;
    }

    public Builder indicatorTextSize(int sp) {
        return this;
    }

    public Builder showIndicatorType(int type) {
        return this;
    }

    public Builder trackBackgroundColor(int color) {
        trackBackgroundColor = color;
        return this;
    }

    public Builder trackProgressColor(int color) {
        trackProgressColor = color;
        return this;
    }

    public Builder thumbColor(int color) {
        thumbColor = color;
        return this;
    }

    public Builder trackRoundedCorners(boolean rounded) {
        roundedCorners = rounded;
        return this;
    }

    public Builder trackBackgroundSize(int dp) {
        trackBackgroundSize = dp;
        return this;
    }

    public Builder trackProgressSize(int dp) {
        trackProgressSize = dp;
        return this;
    }

    public Builder thumbSize(int dp) {
        thumbSize = dp;
        return this;
    }

    public Builder min(float min) {
        this.min = min;
        return this;
    }

    public Builder max(float max) {
        this.max = max;
        return this;
    }

    /** When true a drag must begin on the thumb; otherwise a touch anywhere on the track moves it there. */
    public Builder onlyThumbDraggable(boolean only) {
        onlyThumbDraggable = only;
        return this;
    }

    public IndicatorSeekBar build() {
        return new IndicatorSeekBar(this);
    }
}
