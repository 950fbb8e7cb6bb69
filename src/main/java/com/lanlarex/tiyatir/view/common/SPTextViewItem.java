/*
 * Shows a category's name as multi-line HTML text with clickable links, styled per item by
 * optional category fields. setupView turns the single-line menu title into a body-size paragraph.
 * setData enables links, sets the text, then applies each styling field only when it is non-zero.
 */
package com.lanlarex.tiyatir.view.common;

import android.content.Context;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;

import com.lanlarex.tiyatir.base.SPBaseMenuItem;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPCategory;

public class SPTextViewItem extends SPBaseMenuItem<SPCategory> {

    public SPTextViewItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();

        titleView.setSingleLine(false);
        titleView.setTextSize(SPSize.body);
        titleView.setGravity(Gravity.NO_GRAVITY);

        SPDPLayout.init(titleView).widthMatchParent();

        hideRipple();

        // Justification needs API 29; 1 is Layout.JUSTIFICATION_MODE_INTER_WORD, and older
        // versions keep the default alignment.
        if (Build.VERSION.SDK_INT >= 29) { titleView.setJustificationMode(1); }
    }

    public void setLineHeight(float height) {

        titleView.setLineHeightDp(height);
    }

    @Override
    public void setData(SPCategory data) {

        super.setData(data);

        // The link mask and movement method are set before the text, so URLs in the new text
        // become links and respond to taps.
        titleView.setAutoLinkMask(Linkify.WEB_URLS);
        titleView.setMovementMethod(LinkMovementMethod.getInstance());

        titleView.setText(SPUtils.getClickableHtml(data.name));

        if (data.textColor != 0) titleView.setTextColor(data.textColor);
        // Zero means unset for every field here, so none can be applied as 0. For example, padding
        // 12 with paddingV 4 calls padding(12,4), and with paddingV 0 it calls padding(12).
        if (data.padding != 0) {
            if (data.paddingV != 0) SPDPLayout.update(titleView).padding(data.padding,data.paddingV);
            else SPDPLayout.update(titleView).padding(data.padding);
        }
        if (data.direction != 0) titleView.setTextDirection(data.direction);
        if (data.alight != 0) titleView.setTextAlignment(data.alight);
        if (data.lineHeight != 0) setLineHeight(data.lineHeight);
        if (data.marginTop != 0) SPDPLayout.update(this).marginTop(data.marginTop);
        if (data.textSize != 0) titleView.setTextSize(data.textSize);
        if (data.marginBottom != 0) SPDPLayout.update(this).marginBottom(data.marginBottom);
    }
}
