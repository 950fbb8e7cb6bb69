/*
 * Media view model adding a subtitle, a play configuration, and two integer range fields,
 * end_range and title_range.
 */
package com.lanlarex.tiyatir.model;

import com.lanlarex.tiyatir.helper.SPCallback;

public class SPMedia extends SPViewModel {
    public String subTitle;
    public SPPlayConfig playConfig;
    public int end_range;
    public int title_range;

    public String getSubTitle() {
        return subTitle;
    }

    public void getPlayConfig(SPCallback<SPPlayConfig> callback) {
    }
}
