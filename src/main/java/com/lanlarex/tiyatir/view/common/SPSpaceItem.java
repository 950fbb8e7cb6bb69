/*
 * Acts as an empty spacer row, with no ripple, whose height comes from the bound category's
 * viewHeight.
 */
package com.lanlarex.tiyatir.view.common;

import android.content.Context;

import com.lanlarex.tiyatir.base.SPBaseItem;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.model.SPCategory;

public class SPSpaceItem extends SPBaseItem<SPCategory> {
    public SPSpaceItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();

        hideRipple();
    }

    @Override
    public void setData(SPCategory data) {
        super.setData(data);

        // The height is applied on every bind rather than in setupView, so a reused spacer takes
        // the new item's height.
        SPDPLayout.init(this).widthMatchParent().height(data.viewHeight);
    }
}
