/*
 * Draws a promotional banner row. A background image at a fixed 406:69 ratio carries a nav icon on
 * the left, a head image on the right and a scrolling title between them. Tapping the nav icon
 * calls performClick on the whole item, so it acts like a tap on the row. setData replaces the
 * default promo text with the model's name.
 */
package com.lanlarex.tiyatir.view.vip;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseImageItem;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPImageView;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.model.SPBaseModel;

public class SPVipItem extends SPBaseImageItem<SPBaseModel> {

    SPImageView backgroundView;
    SPImageButton navIcon;

    public SPVipItem(@NonNull Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
        title.setTextColor(SPColor.white);

        backgroundView = new SPImageView(getContext());
        backgroundView.setImageResource(R.drawable.ic_vip_bg);

        navIcon = new SPImageButton(getContext(), R.drawable.ic_vip_nav);
        navIcon.setOnClickListener(v -> {
            performClick();
        });

        view.addViews(backgroundView, navIcon);
        // Brought to the front so the title draws over the newly added background image; the
        // poster is treated the same way below.
        title.bringToFront();
        // A TextView only runs its marquee while selected, so this starts the scroll, which
        // repeats twice.
        title.setSelected(true);
        title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        title.setMarqueeRepeatLimit(2);
        title.setText(R.string.vip_nav_promo);

        poster.bringToFront();
        poster.setImageResource(R.drawable.ic_vip_head);

        SPDPLayout.init(this).widthMatchParent().heightWrapContent();
        SPDPLayout.init(view).radius(10).widthMatchParent().heightWrapContent().padding(15);
        SPDPLayout.init(backgroundView).widthMatchParent().ratio("406:69").heightMatchConstraint();
        SPDPLayout.init(poster).centerY().rightToRightOf(backgroundView, 15).size(30).padding(5);
        // The title stretches between the nav icon and the poster, 5 from each, so its width comes
        // from those constraints.
        SPDPLayout.init(title).centerY().rightToLeftOf(poster,5).leftToRightOf(navIcon, 5).widthMatchConstraint();
        SPDPLayout.init(navIcon).centerY().size(30).padding(8).leftToLeftOf(backgroundView, 15);

    }

    @Override
    public void setData(SPBaseModel data) {
        super.setData(data);
        title.setText(data.name);

    }
}
