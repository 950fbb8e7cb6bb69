/*
 * Shows a full-width row with one keyword in centered text and a ripple effect. The text color
 * comes from the keyword's active flag and its own color fields, with theme colors used as
 * fallbacks.
 */
package com.lanlarex.tiyatir.view.common;

import android.content.Context;
import android.util.AttributeSet;

import com.lanlarex.tiyatir.base.SPBaseItem;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.model.SPKeyword;

public class SPKeywordItem extends SPBaseItem<SPKeyword> {

    // fields
    SPTextView title;
    public SPKeywordItem(Context context) {
        super(context);
    }

    public SPKeywordItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // init
    @Override
    public void init(Context context, AttributeSet attrs) {
        // The views are built during the base init, so title exists before setData is first
        // called.
        super.init(context, attrs);
        addContainer();
        title=new SPTextView(getContext(),6, SPColor.text2);
        title.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        view.addViews(title);
        SPDPLayout.init(this)
                .widthMatchParent()
                .heightWrapContent();
        SPDPLayout.init(view)
                .widthMatchParent()
                .heightMatchParent()
                .padding(10,20);

        SPDPLayout.init(title)
                .widthMatchParent()
                .centerX();
        addRipple();
    }

    // data
    @Override
    public void setData(SPKeyword data) {
        super.setData(data);
        title.setText(data.name);
        // A color of 0 counts as unset. Example: when active is true and activeColor is 0, the
        // text uses SPColor.text. When active is false and normalColor is 0, it uses
        // SPColor.text2.
        if(data.active){
            if(data.activeColor!=0){
                title.setTextColor(data.activeColor);
            }else {
                title.setTextColor(SPColor.text);
            }
        }else {
            if(data.normalColor!=0){
                title.setTextColor(data.normalColor);
            }else {
                title.setTextColor(SPColor.text2);
            }
        }
    }
}
