/*
 * Shows one category as a centred title with a 30-unit icon button whose right edge is pinned to
 * the title's left edge. setupView builds and positions both views, and setData fills them from an
 * SPCategory. A non-zero category padding is applied to the container; a zero padding leaves the
 * container's current padding unchanged.
 */
package com.lanlarex.tiyatir.view.actionsheet;

import android.content.Context;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseItem;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.model.SPCategory;

public class SPActionSheetNavItem extends SPBaseItem<SPCategory> {

    SPTextView titleView;
    SPImageButton navBtn;

    public SPActionSheetNavItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();

        addContainer();

        titleView = new SPTextView(getContext(), SPSize.body, SPColor.text);
        navBtn = new SPImageButton(getContext(), R.drawable.ic_vip_nav);
        view.addViews(titleView, navBtn);

        // The container is centred on the title with padding(10, 0), so the title sits in the
        // middle of the row and the icon hangs off its leading side.
        SPDPLayout.init(titleView)
                .padding(10,0)
                .center(view);

        SPDPLayout.init(navBtn).size(30)
                .centerY(titleView)
                .rightToLeftOf(titleView);
    }

    @Override
    public void setData(SPCategory data) {
        super.setData(data);

        navBtn.setImageResource(data.iconDrawable);
        titleView.setText(data.name);

        // Zero means no override, so only a non-zero value updates the container.
        if(data.padding != 0) {
            SPDPLayout.update(view).padding(data.padding);
        }
    }
}
