/*
 * Draws one tab label whose look follows the bound category's selected flag. setupView centers the
 * title in a wrap-width container padded 15 by 0. setData stores the category, sets its name, and
 * switches the background, text color and text size.
 */
package com.lanlarex.tiyatir.view.common;

import android.content.Context;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseMenuItem;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.model.SPCategory;

public class SPTabItem extends SPBaseMenuItem<SPCategory> {
    SPCategory data;
    public SPTabItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();

        titleView.setTextSize(SPSize.smallTitle);

        SPDPLayout.init(view).widthWrapContent().heightMatchParent().padding(15,0);
        SPDPLayout.init(this).widthWrapContent().heightMatchParent();
        SPDPLayout.init(titleView).center(view);

        hideRipple();
    }

    @Override
    public void setData(SPCategory data) {

        this.data = data;

        titleView.setText(data.name);

        // Both branches set all three properties, so a recycled tab never keeps the previous
        // item's look; background resource 0 removes the selected drawable.
        if (data.selected) {
            setBackgroundResource(R.drawable.tab_bg_real);
            titleView.setTextColor(SPColor.text);
            titleView.setTextSize(SPSize.title);
        }
        else {
            titleView.setTextColor(SPColor.text2);
            setBackgroundResource(0);
            titleView.setTextSize(SPSize.smallTitle);
        }
    }
}
