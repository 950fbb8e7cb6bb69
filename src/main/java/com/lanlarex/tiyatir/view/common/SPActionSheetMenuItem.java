/*
 * Renders one action-sheet row from an SPCategory: the name as centered text, plus optional
 * styling fields that are applied only when they differ from their unset value. The unset value is
 * -1 for backgroundColor and radius and 0 for the rest. A field left unset leaves whatever the
 * view already had, so the base setup in setupView supplies the defaults.
 */
package com.lanlarex.tiyatir.view.common;

import android.content.Context;
import android.text.TextUtils;

import com.lanlarex.tiyatir.base.SPBaseMenuItem;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.model.SPCategory;

public class SPActionSheetMenuItem extends SPBaseMenuItem<SPCategory> {

    public SPActionSheetMenuItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();

        titleView.setTextSize(7);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        view.setBackgroundColor(SPColor.background);
        SPDPLayout.init(view).widthMatchParent().heightWrapContent();
        SPDPLayout.init(titleView).centerX().widthMatchParent().padding(15);
        view.addBorder(SPConstant.BorderType.Bottom);
    }

    @Override
    public void setData(SPCategory menu) {
        super.setData(menu);
        titleView.setText(menu.name);
        // Using -1 as unset lets 0, a fully transparent color, still be applied as a background.
        if (menu.backgroundColor != -1) view.setBackgroundColor(menu.backgroundColor);
        if (menu.textColor != 0) titleView.setTextColor(menu.textColor);
        if (menu.marginTop != 0) SPDPLayout.update(this).marginTop(menu.marginTop);
        if (menu.marginBottom != 0) SPDPLayout.update(this).marginBottom(menu.marginBottom);
        // When paddingV is set, the two-value padding uses padding horizontally and paddingV
        // vertically. Otherwise a non-zero padding is applied to all sides.
        if (menu.paddingV != 0) {
            SPDPLayout.init(titleView).padding(menu.padding, menu.paddingV);
        } else if (menu.padding != 0) {
            SPDPLayout.init(titleView).padding(menu.padding);
        }

        // This radius only survives when marginHorizontal is non-zero; otherwise the else branch
        // below resets it. For example, radius 10 with marginHorizontal 0 ends up square.
        if (menu.radius != -1) view.setRadius(menu.radius);

        if (menu.marginHorizontal != 0) {
            SPDPLayout.update(this).marginRight(menu.marginHorizontal);
            SPDPLayout.update(this).marginLeft(menu.marginHorizontal);
        } else {
            view.setRadius(0);
        }

        // Hides the bottom border added in setupView for the final row, but only if that border
        // line exists.
        if (menu.lastOne) {
            if (((SPConstraintLayout)view).borderLine!=null){
                ((SPConstraintLayout)view).borderLine.setVisibility(INVISIBLE);
            }
        }

        // An alight value of 0 means unset and falls back to centered text.
        if (menu.alight != 0)  {
            titleView.setTextAlignment(menu.alight);
        } else {
            titleView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        }
    }
}
