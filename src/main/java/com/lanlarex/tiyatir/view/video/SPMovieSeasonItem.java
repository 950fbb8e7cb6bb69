/*
 * Shows a season as a rounded tag in a menu. setupView sets the text size and the inactive colors.
 * setData writes the season name and switches between the highlighted and inactive styles using
 * the movie's active flag.
 */
package com.lanlarex.tiyatir.view.video;

import android.content.Context;

import com.lanlarex.tiyatir.base.SPBaseMenuItem;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.model.SPMovie;

public class SPMovieSeasonItem extends SPBaseMenuItem<SPMovie> {

    public SPMovieSeasonItem(Context context) {
        super(context);
    }


    @Override
    public void setupView() {
        super.setupView();

        titleView.setTextSize(SPSize.body);
        titleView.setTextColor(SPColor.text2);

        SPDPLayout.init(this).widthWrapContent().heightWrapContent().marginLeft(10);
        // The tag starts with the inactive background, and setData replaces it when active.
        SPDPLayout.init(view).padding(10, 8).radius(6).backgroundColor(SPColor.tagBackground);
    }

    @Override
    public void setData(SPMovie data) {
        super.setData(data);

        titleView.setText(data.name);

        // Active seasons get the primary background with white text. Both branches set the text
        // color and the background, so calling setData again with a different flag fully replaces
        // the earlier look.
        if (data.active) {
            view.setBackgroundColor(SPColor.primary);
            titleView.setTextColor(SPColor.white);
        } else {
            titleView.setTextColor(SPColor.text2);
            view.setBackgroundColor(SPColor.tagBackground);
        }
    }

}
