/*
 * Shows a section's name as a small title with a section background, in a row that wraps its
 * height. setupView builds the container and the label; setData then stores the section and writes
 * its name into that label.
 */
package com.lanlarex.tiyatir.view.common;

import android.content.Context;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseItem;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.model.SPSection;

public class SPSectionHeader extends SPBaseItem<SPSection> {

    public SPSection section;
    public SPTextView titleView;

    public SPSectionHeader(Context context) {
        super(context);
    }

    @Override
    public void setupView() {

        super.setupView();

        addContainer();

        titleView = new SPTextView(getContext(), SPSize.smallTitle,SPColor.text);
        view.addViews(titleView);

        SPDPLayout.init(this).widthMatchParent().heightWrapContent();
        // The label keeps its own width and sits vertically centered against the container's right
        // edge.
        SPDPLayout.init(titleView).centerY(view).rightToRightOf(view).padding(8,10,8,5);

        hideRipple();

        titleView.setBackgroundResource(R.drawable.section_bg_real);
    }

    @Override
    public void setData(SPSection data) {

        super.setData(data);

        // The bound section is kept in a public field so it can be read back after binding.
        section = data;

        titleView.setText(data.name);
    }
}
