/*
 * Shows one chapter as a full-width list row. The name is pinned to the top-right corner of the
 * padded container, and the subtitle sits 5 units below it with its right edge lined up with the
 * name. setData fills both texts and colours the name primary when the chapter is active and with
 * the normal text colour otherwise.
 */
package com.lanlarex.tiyatir.view.book;

import android.content.Context;

import com.lanlarex.tiyatir.base.SPBaseMenuItem;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.model.SPBookChapter;

public class SPBookChapterListItem extends SPBaseMenuItem<SPBookChapter> {
    SPTextView subTitle;

    public SPBookChapterListItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();

        titleView.setTextColor(SPColor.text);
        titleView.setTextSize(7);

        // Smaller secondary-colour text; it is added to the container after the inherited title.
        subTitle = new SPTextView(getContext(), 6, SPColor.text2);

        view.addViews(subTitle);

        SPDPLayout.init(this)
                .widthMatchParent().heightWrapContent();

        SPDPLayout.init(view)
                .widthMatchParent().heightWrapContent()
                .padding(15, 5);

        SPDPLayout.init(titleView)
                .rightToRightOf(view)
                .topToTopOf(view);

        SPDPLayout.init(subTitle)
                .topToBottomOf(titleView, 5)
                .rightToRightOf(titleView);
    }

    @Override
    public void setData(SPBookChapter data) {
        super.setData(data);
        titleView.setText(data.name);
        subTitle.setText(data.subTitle);
        // Both branches set the colour, so a row reused for an inactive chapter loses an earlier
        // active highlight.
        if(data.isActive) {
            titleView.setTextColor(SPColor.primary);
        } else {
            titleView.setTextColor(SPColor.text);
        }
    }
}
