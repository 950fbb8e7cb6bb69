/*
 * A grid variant of the horizontal item whose circle diameter comes from the screen width, so six
 * circles fit across a row. setupView recomputes the size and centres the circle in a full-width
 * cell. setData runs the parent's bind and then sets the background again: active, then negative
 * price, then tag background.
 */
package com.lanlarex.tiyatir.view.video;

import android.content.Context;

import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPEpisode;

public class SPMovieEpisodeItemHorizontalGrid extends SPMovieEpisodeItemHorizontal {

    public SPMovieEpisodeItemHorizontalGrid(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
        // The 70 is subtracted before dividing by six, so a screen width of 430 gives a diameter
        // of 60.
        float size = (SPUtils.getScreenWitdh() - 70f)/6f;
        SPDPLayout.init(this).widthMatchParent().heightWrapContent();
        // A radius of half the diameter keeps the button circular at any computed size.
        SPDPLayout.init(view).size(size).centerX().radius(size/2f);
    }

    @Override
    public void setData(SPEpisode episode) {
        super.setData(episode);
        if (episode.isActive) {
            view.setBackgroundColor(SPColor.primary);
        } else if (episode.price < 0) {
            view.setBackgroundColor(SPColor.vip);
        } else {
            view.setBackgroundColor(SPColor.tagBackground);
        }
    }
}
