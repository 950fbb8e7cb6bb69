/*
 * Shows one list entry as a 76dp row with a poster on the right, and a title and description line
 * to its left, plus a small red badge for unread entries. setupView adds the description and badge
 * to the views that SPBaseImageItem provides and lays them out; setData fills them from an SPSApp.
 * A tap on the row hides the badge at once and then passes the click on to the item itself.
 */
package com.lanlarex.tiyatir.view.sapp;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseImageItem;
import com.lanlarex.tiyatir.base.SPButton;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPSApp;
import com.squareup.picasso.Picasso;

public class SPSAppItem extends SPBaseImageItem<SPSApp> {
    public SPSAppItem(Context context) {
        super(context);
    }

    SPTextView lastMessageView;
    SPButton unreadNumberView;

    @Override
    public void setupView() {
        super.setupView();
        // The badge is hidden before performClick, so it disappears on tap without waiting for new
        // data; performClick then runs the listener set on this item.
        view.setOnClickListener(view -> {
            unreadNumberView.setVisibility(GONE);
            performClick();
        });
        title.setTextSize(SPSize.largeBody);
        view.addBorder(SPConstant.BorderType.Bottom);
        lastMessageView = new SPTextView(getContext(), SPSize.body, SPColor.text2);
        unreadNumberView = new SPButton(getContext(), 5, SPColor.white, SPColor.danger);
        unreadNumberView.setTypeface(Typeface.DEFAULT);
        view.addViews(lastMessageView, unreadNumberView);
        SPDPLayout.init(view).widthMatchParent().height(76);
        SPDPLayout.init(poster).size(56).radius(6).centerY(view).rightToRightOf(view, 5);
        // An 18dp square with radius 9 makes the badge a circle, 5dp from the top, with its left
        // edge 10dp past the title's right edge.
        SPDPLayout.init(unreadNumberView).size(18).radius(9).topToTopOf(view, 5).padding(0).leftToRightOf(title, 10);
        SPDPLayout.init(title).topToTopOf(poster, 3).rightToLeftOf(poster, 15).leftToLeftOf(view, 10).widthMatchConstraint();
        SPDPLayout.init(lastMessageView).bottomToBottomOf(view, 5).topToBottomOf(title).rightToRightOf(title).leftToLeftOf(view, 15).widthMatchConstraint();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setForeground(SPUtils.getDrawable(R.drawable.tranparent_ripple));
        }
    }

    @Override
    public void setData(SPSApp data) {
        super.setData(data);
        Picasso.get().load(data.getPosterUrl("middle")).into(poster);
        title.setText(data.name);
        lastMessageView.setText(data.description);
        // The badge always reads "1"; isUnread() only decides whether it is shown.
        unreadNumberView.setText("1");
        if (data.isUnread()) {
            unreadNumberView.setVisibility(VISIBLE);
        } else {
            unreadNumberView.setVisibility(GONE);
        }
        if (data.lastOne) {
            ((SPConstraintLayout) view).borderLine.setVisibility(GONE);
        } else {
            ((SPConstraintLayout) view).borderLine.setVisibility(GONE);
        }
    }
}
