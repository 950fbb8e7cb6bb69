/*
 * Draws one chapter as a 50-unit round tile showing the digits from its name. The tile's colour
 * shows whether the chapter is active, has a negative price, or neither. An overlay icon shows the
 * local download state. The state comes from looking up the chapter id in SPBookChapter's table.
 * setupView must run before setData, because setData writes to the title, the container and the
 * overlay that setupView creates.
 */
package com.lanlarex.tiyatir.view.book;

import android.content.Context;
import android.graphics.Typeface;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseMenuItem;
import com.lanlarex.tiyatir.base.SPImageView;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.model.SPBookChapter;

public class SPBookChapterGridItem extends SPBaseMenuItem<SPBookChapter> {

    /**
     * Overlay that stays hidden unless the chapter id is found in the local chapter table.
     */
    SPImageView downloadStateView;

    public SPBookChapterGridItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();

        downloadStateView = new SPImageView(getContext());
        downloadStateView.setImageResource(R.drawable.ic_downloading);
        downloadStateView.setVisibility(GONE);

        titleView.setTextColor(SPColor.white);
        view.setBackgroundColor(SPColor.getColorWithAlpha(0.1f, SPColor.white));
        titleView.setTextSize(8);

        view.addViews(downloadStateView);

        SPDPLayout.init(this)
                .widthMatchParent().heightWrapContent()
                .padding(5);

        SPDPLayout.init(view).size(50).radius(25);
        SPDPLayout.init(titleView)
                .center(view);

        // The overlay is not added to the title's container and has no size set here beyond its
        // width constraint.
        SPDPLayout.init(downloadStateView)
                .widthMatchParent()
                .widthMatchParent();
    }

    @Override
    public void setData(SPBookChapter data) {
        super.setData(data);
        // Strips every run of non-digits, so a name like "Chapter 12" gives "12"; a name with no
        // digits gives an empty label.
        String title = data.name.replaceAll("\\D+","");
        titleView.setText(title);

        // Colour and typeface are reset first so nothing set by an earlier setData call carries
        // over.
        titleView.setTextColor(SPColor.white);
        titleView.setTypeface(Typeface.DEFAULT);
        // Active wins over price: active tiles are primary with white text. Otherwise a negative
        // price gives the 60%-alpha vip background with normal text, and any other price gives
        // primary text on the tag background.
        if(data.isActive) {
            view.setBackgroundColor(SPColor.primary);
            titleView.setTextColor(SPColor.white);
        } else {
            if(data.price < 0) {
                titleView.setTextColor(SPColor.text);
                view.setBackgroundColor(SPColor.getColorWithAlpha(0.6f, SPColor.vip));
            } else {
                titleView.setTextColor(SPColor.primary);
                view.setBackgroundColor(SPColor.tagBackground);
            }
        }

        // A null result means the chapter has no local row, and the overlay is hidden.
        SPBookChapter bookChapter = SPBookChapter.getTable().one(data.id);
        if(bookChapter != null) {
            downloadStateView.setVisibility(VISIBLE);
            // Edit mode shows the clear icon whatever the stored state is. Outside edit mode,
            // downloadState 3 shows the downloaded icon and every other value shows the
            // downloading icon.
            if(data.editMode) {
                downloadStateView.setImageResource(R.drawable.ic_download_clear);
            } else if(bookChapter.downloadState == 3) {
                downloadStateView.setImageResource(R.drawable.ic_downloaded);
            } else{
                downloadStateView.setImageResource(R.drawable.ic_downloading);
            }
        } else {
            downloadStateView.setVisibility(GONE);
        }
    }
}
