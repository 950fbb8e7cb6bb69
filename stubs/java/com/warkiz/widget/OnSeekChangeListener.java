// Stand-in for IndicatorSeekBar's OnSeekChangeListener (com.warkiz.widget), not served by any
// registry: the drag callbacks this app implements. Own code.
package com.warkiz.widget;

public interface OnSeekChangeListener {
    /** The user moved the thumb. */
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
