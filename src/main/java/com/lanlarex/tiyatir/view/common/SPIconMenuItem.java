/*
 * Shows a menu row built on SPBaseImageItem's poster and title: a 30dp rounded icon at the right,
 * the title to its left, and a 40dp "more" arrow near the left edge.
 */
package com.lanlarex.tiyatir.view.common;

import android.content.Context;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseImageItem;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.model.SPCategory;

public class SPIconMenuItem extends SPBaseImageItem<SPCategory> {
    SPImageButton navIcon;
    public SPIconMenuItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
        // theme
        title.setTextSize(SPSize.body);
        // view
        navIcon=new SPImageButton(getContext(), R.drawable.ic_more);
        // The arrow takes no clicks, so taps fall through to the row.
        navIcon.setClickable(false);
        view.addViews(navIcon);
        // layout
        SPDPLayout.init(view)
                .widthMatchParent()
                .heightWrapContent()
                .padding(0,10);
        // The inherited poster is shrunk to 30dp with 12dp corners and placed 15dp from the right
        // edge.
        SPDPLayout.init(poster)
                .size(30)
                .padding(0)
                .radius(12)
                .centerY(view)
                .rightToRightOf(view,15);
        // The title's top sits 5dp below the poster's top, and the title ends 10dp before the
        // poster.
        SPDPLayout.init(title)
                .topToTopOf(poster,5)
                .rightToLeftOf(poster,10);
        SPDPLayout.init(navIcon)
                .size(40)
                .centerY(view)
                .leftToLeftOf(view,5);
    }

    @Override
    public void setData(SPCategory data) {
        super.setData(data);
        // An iconDrawable of 0 means there is no resource, and then the poster keeps the image it
        // currently shows.
        if(data.iconDrawable!=0)poster.setImageResource(
                data.iconDrawable);
        title.setText(data.name);
    }
}
