/*
 * List row for one short video: a play icon on the left, the video name in the middle and its
 * order number on the right, above a thin divider. setupView builds and lays out these views once,
 * and setData only updates the name and number text.
 */
package com.lanlarex.tiyatir.view.svideo;

import android.content.Context;
import android.view.Gravity;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseItem;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.model.SPShortVideo;

public class SPShortVideoItem extends SPBaseItem<SPShortVideo> {

    public SPShortVideoItem(Context context) {
        super(context);
    }

    SPTextView titleView;
    SPTextView orderView;
    SPConstraintLayout borderLine;
    SPImageButton playIcon;

    @Override
    public void setupView() {
        super.setupView();
        addContainer();
        titleView = new SPTextView(getContext(), SPSize.largeBody, SPColor.getColorWithAlpha(0.8f, SPColor.white));
        orderView = new SPTextView(getContext(), 15, SPColor.text2);
        orderView.setGravity(Gravity.CENTER);
        playIcon = new SPImageButton(getContext(), R.drawable.ic_bg_container_video);
        // The icon is only decoration; it is made non-clickable so it does not take clicks for
        // itself.
        playIcon.setClickable(false);
        borderLine = new SPConstraintLayout(getContext());
        // A 1px line in white at 10% opacity, drawn along the bottom of the row from the left edge
        // to the order number.
        borderLine.setBackgroundColor(SPColor.getColorWithAlpha(0.1f, SPColor.white));
        view.addViews(titleView, orderView, playIcon, borderLine);
        SPDPLayout.init(this).heightWrapContent().widthMatchParent();
        SPDPLayout.init(view).widthMatchParent().heightWrapContent();
        // The order cell is 56dp tall with 10dp left padding. The icon and title are centered
        // vertically on it, so it sets the row's height.
        SPDPLayout.init(orderView).height(56).rightToRightOf(view, 10).padding(8, 8).paddingLeft(10);
        SPDPLayout.init(playIcon).size(40).centerY(orderView).leftToLeftOf(view, 10).padding(8);
        SPDPLayout.init(titleView).centerY(orderView).widthMatchConstraint().leftToRightOf(playIcon, 10).rightToLeftOf(orderView, 10);
        SPDPLayout.init(borderLine).bottomToBottomOf(view).leftToLeftOf(view).rightToLeftOf(orderView).widthMatchConstraint().height(1);
    }

    @Override
    public void setData(SPShortVideo data) {
        super.setData(data);
        titleView.setText(data.name);
        // order is turned into text by concatenation; for example, 3 becomes "3".
        orderView.setText(data.order + "");
    }
}
