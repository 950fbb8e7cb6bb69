/*
 * A grid cell showing a 40-size icon centered above the category name. A non-zero iconDrawable is
 * used as a local resource; otherwise the "middle" poster URL is loaded through Picasso.
 */
package com.lanlarex.tiyatir.view.common;

import android.content.Context;

import com.lanlarex.tiyatir.base.SPBaseImageItem;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.model.SPCategory;
import com.squareup.picasso.Picasso;

public class SPCategoryItem extends SPBaseImageItem<SPCategory> {

    public SPCategoryItem(Context context) {
        super(context);
    }

    @Override
    public void setData(SPCategory basePoster) {
        super.setData(basePoster);
        // Zero is never a valid resource ID, so it marks a category with no bundled icon.
        if (basePoster.iconDrawable != 0) {
            poster.setImageResource(basePoster.iconDrawable);
        } else {
            Picasso.get().load(basePoster.getPosterUrl("middle")).into(poster);
        }
        title.setText(basePoster.name);
    }

    @Override
    public void setupView() {
        super.setupView();
        title.setTextSize(SPSize.body);
        // A transparent backdrop lets see-through parts of an icon show the item's own background.
        poster.setBackgroundColor(SPColor.transparent);

        SPDPLayout.init(this).widthMatchParent().heightWrapContent().padding(5, 10);
        SPDPLayout.init(poster).centerX(view).radius(10).size(40);
        SPDPLayout.init(title).centerX(poster).topToBottomOf(poster, 5);
    }
}
