// Stand-in for IndicatorSeekBar's SeekParams (com.warkiz.widget), not served by any registry.
// The app reads nothing from it (its callers ask the bar for getProgress()), so it carries
// nothing. Own code.
package com.warkiz.widget;

/**
 * Empty here; the library's SeekParams carries the progress and whether the user made the change.
 */
public class SeekParams {
    SeekParams() {
    }
}
