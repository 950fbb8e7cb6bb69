/*
 * Shows a category name as a small title in the text2 color, in a full-width row padded by 15.
 * setupView creates the label and adds it to the container; setData only sets the label's text.
 */
package com.lanlarex.tiyatir.view.common;

import android.content.Context;

import com.lanlarex.tiyatir.base.SPBaseItem;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.model.SPCategory;

public class SPSectionTitleItem extends SPBaseItem<SPCategory> {

    SPTextView titleView;

    public SPSectionTitleItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();

        titleView = new SPTextView(getContext(), 8,SPColor.text2);

        addContainer();
        view.addViews(titleView);

        SPDPLayout.init(this).widthMatchParent().padding(15);
        SPDPLayout.init(view).widthMatchParent().heightMatchParent();
        // The label keeps its own width and sits vertically centered against the container's right
        // edge.
        SPDPLayout.init(titleView).centerY().rightToRightOf(view);
    }

    @Override
    public void setData(SPCategory data) {
        super.setData(data);

        titleView.setText(data.name);
    }
}
