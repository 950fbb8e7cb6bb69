/*
 * Shows one book collection as a full-width 16:9 poster with rounded corners and the collection
 * name centred 10 units below it. setData sets the name and has Picasso load the "middle_16_9"
 * poster URL into the poster view.
 */
package com.lanlarex.tiyatir.view.book;

import android.content.Context;

import com.lanlarex.tiyatir.base.SPBaseImageItem;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.model.SPBookCollection;
import com.squareup.picasso.Picasso;

public class SPBookCollectionItem extends SPBaseImageItem<SPBookCollection> {
    public SPBookCollectionItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();

        SPDPLayout.init(this)
                .widthMatchParent().heightWrapContent()
                .margin(8, 10, 8, 0);

        SPDPLayout.init(view)
                .widthMatchParent().heightWrapContent();

        SPDPLayout.init(poster)
                .widthMatchParent()
                .ratio("16:9")
                .heightMatchConstraint()
                .radius(6);

        SPDPLayout.init(title)
                .heightWrapContent()
                .topToBottomOf(poster, 10)
                .centerX();
    }

    @Override
    public void setData(SPBookCollection data) {
        super.setData(data);
        title.setText(data.name);
        // The poster variant key matches the 16:9 ratio set in setupView.
        Picasso.get().load(data.getPosterUrl("middle_16_9")).into(poster);
    }
}
