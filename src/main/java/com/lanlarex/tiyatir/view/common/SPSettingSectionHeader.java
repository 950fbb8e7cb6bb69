/*
 * Restyles SPSectionHeader for settings lists. After the parent's setup, the title becomes size 6
 * in text2 with 15 more right padding, and the header ignores taps and shows no ripple.
 */
package com.lanlarex.tiyatir.view.common;

import android.content.Context;

import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;

public class SPSettingSectionHeader extends SPSectionHeader {

    public SPSettingSectionHeader(Context context) {
        super(context);
    }

    @Override
    public void setupView() {

        super.setupView();

        titleView.setTextSize(6);
        titleView.setTextColor(SPColor.text2);

        SPDPLayout.update(titleView).paddingRight(15);
        setClickable(false);
        hideRipple();
    }
}
