/*
 * SPMovieItem with the title restyled after the parent's setup: white text, two lines set and
 * single-line mode turned off.
 */
package com.lanlarex.tiyatir.view.video;

import android.content.Context;

import com.lanlarex.tiyatir.helper.SPColor;

public class SPMovieDarkItem extends SPMovieItem {

    public SPMovieDarkItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
        title.setTextColor(SPColor.white);
        title.setLines(2);
        title.setSingleLine(false);
    }
}
