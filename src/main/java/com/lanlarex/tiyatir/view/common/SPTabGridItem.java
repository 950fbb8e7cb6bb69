/*
 * Makes a tab fill its grid cell: after the parent's wrap-width setup, the row and its container
 * become full width, padded 10 by 0.
 */
package com.lanlarex.tiyatir.view.common;

import android.content.Context;

import com.lanlarex.tiyatir.helper.SPDPLayout;

public class SPTabGridItem extends SPTabItem {
    public SPTabGridItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {

        super.setupView();

        SPDPLayout.update(view).widthMatchParent().padding(10,0);
        SPDPLayout.update(this).widthMatchParent();
    }
}
