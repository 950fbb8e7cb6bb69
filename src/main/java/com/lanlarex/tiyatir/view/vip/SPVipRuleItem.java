/*
 * Shows one membership plan as a card with title, price and duration stacked and centred, 15
 * apart. setData fills the texts from an SPVipRule. It also switches the card between the
 * primary-coloured selected look and the normal tag background.
 */
package com.lanlarex.tiyatir.view.vip;

import android.content.Context;
import android.graphics.Typeface;

import androidx.annotation.NonNull;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseMenuItem;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPVipRule;

public class SPVipRuleItem extends SPBaseMenuItem<SPVipRule>{

    SPTextView price;
    SPTextView originPrice;

    public SPVipRuleItem(@NonNull Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();

        titleView.setTextSize(7);
        price = new SPTextView(getContext(), 10, SPColor.text);
        price.setTypeface(Typeface.DEFAULT);

        originPrice = new SPTextView(getContext(), 5, SPColor.text2);

        view.setBackgroundColor(SPColor.tagBackground);
        view.addViews(price, originPrice);

        SPDPLayout.update(this).marginBottom(10);
        SPDPLayout.init(view).widthMatchParent().heightWrapContent().margin(5,0);
        SPDPLayout.init(titleView).topToTopOf(view,10).centerX();
        SPDPLayout.init(price).topToBottomOf(titleView,15).centerX();
        // originPrice is pinned to the card's bottom with a margin of 15, which, with
        // heightWrapContent on the card, sets the card's height.
        SPDPLayout.init(originPrice).topToBottomOf(price,15).bottomToBottomOf(view,15).centerX();
    }

    @Override
    public void setData(SPVipRule data) {
        super.setData(data);
        // price is divided by 100 before the ¥ sign is appended.
        price.setText(data.price / 100 + "¥");
        titleView.setText(data.title);
        // duration is divided by 86400, the seconds in a day, so 2592000 becomes 30 for the
        // vip_duration format.
        originPrice.setText(String.format(SPUtils.getString(R.string.vip_duration), data.duration / 86400));

        // Both branches set the background and all three text colours, so a card shown as selected
        // earlier returns to normal colours when selected is false.
        if(data.selected){
            view.setBackgroundColor(SPColor.primary);
            titleView.setTextColor(SPColor.textWhite);
            price.setTextColor(SPColor.white);
            originPrice.setTextColor(SPColor.white);
        } else {
            view.setBackgroundColor(SPColor.tagBackground);
            price.setTextColor(SPColor.text);
            titleView.setTextColor(SPColor.text);
            originPrice.setTextColor(SPColor.text);
        }
    }
}
