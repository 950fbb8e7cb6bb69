/*
 * Dark variant of the short-video tile: a white, centered title, 5dp of padding around the
 * content, and the poster and caption layout applied again.
 */
package com.lanlarex.tiyatir.view.svideo;

import android.content.Context;
import android.view.Gravity;

import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;

public class SPShortVideoListDarkItem extends SPShortVideoListItem {
    public SPShortVideoListDarkItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
        title.setTextColor(SPColor.white);
        title.setTextSize(SPSize.title);
        title.setGravity(Gravity.CENTER);
        poster.setRadius(10);
        // This comes after the SPSize.title call, so 7 is the title size that stays in effect.
        title.setTextSize(7);

        SPDPLayout.update(view).padding(5);
        // The poster and title constraints are set again after the view's padding is changed.
        SPDPLayout.init(poster).widthMatchParent().ratio("1:1.478").heightMatchConstraint().topToTopOf(view);
        SPDPLayout.init(title).topToBottomOf(poster).centerX().padding(0,8);
    }
}
