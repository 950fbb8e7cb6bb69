/*
 * Keeps the base movie item's views and changes only sizing for horizontal lists: the item wraps
 * its content and the inner view is fixed at 90 wide.
 */
package com.lanlarex.tiyatir.view.video;

import android.content.Context;

import com.lanlarex.tiyatir.helper.SPDPLayout;

public class SPMovieItemHorizontal extends SPMovieItem {

    public SPMovieItemHorizontal(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
        SPDPLayout.init(this).widthWrapContent().heightWrapContent();
        SPDPLayout.init(view).width(90).heightWrapContent();

    }
}
