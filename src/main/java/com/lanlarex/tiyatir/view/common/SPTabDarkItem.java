/*
 * SPTabItem for dark backgrounds: after the parent styles the tab, a selected title turns white
 * and unselected tabs keep text2.
 */
package com.lanlarex.tiyatir.view.common;

import android.content.Context;

import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.model.SPCategory;

public class SPTabDarkItem extends SPTabItem {

    public SPTabDarkItem(Context context) {
        super(context);
    }

    @Override
    public void setData(SPCategory data) {
        super.setData(data);

        if (data.selected) {
            titleView.setTextColor(SPColor.white);
        }
    }
}
