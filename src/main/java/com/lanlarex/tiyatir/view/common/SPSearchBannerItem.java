/*
 * Reuses the action-sheet menu row as a full-size, start-aligned search banner entry. setupView
 * and setData each let the parent run first and then restyle titleView and view, so those views
 * must already exist.
 */
package com.lanlarex.tiyatir.view.common;

import android.content.Context;
import android.view.Gravity;

import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.model.SPCategory;

public class SPSearchBannerItem extends SPActionSheetMenuItem {
    public SPSearchBannerItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();

        titleView.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);

        SPDPLayout.init(this).widthMatchParent().heightMatchParent();
        SPDPLayout.init(view).widthMatchParent().heightMatchParent();
        // clear() drops the constraints the parent set on titleView before it is stretched to fill
        // the row, with 15 by 0 padding.
        SPDPLayout.init(titleView).clear().widthMatchParent().heightMatchParent().padding(15,0);

        ((SPConstraintLayout)view).borderLine.setVisibility(GONE);

        hideRipple();
    }

    @Override
    public void setData(SPCategory data) {

        super.setData(data);

        titleView.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
    }
}
