/*
 * Draws one chapter as a pill tile with a download-state overlay. Chapters with a preview_url get
 * a wider 90×60 tile with the full name in the app font. All other chapters get a 60-unit circle
 * with only the digits of the name. Colours follow the active flag and the price. The overlay icon
 * comes from looking up the chapter id in SPBookChapter's table. setData sets the size and shape
 * again on every call, so a tile bound earlier to the other kind of chapter returns to the right
 * shape.
 */
package com.lanlarex.tiyatir.view.book;

import android.content.Context;
import android.graphics.Typeface;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseMenuItem;
import com.lanlarex.tiyatir.base.SPImageView;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPBookChapter;

public class SPBookChapterItem extends SPBaseMenuItem<SPBookChapter> {

    SPImageView downloadStateView;

    public SPBookChapterItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();

        // The overlay starts hidden; setData shows it only when the chapter has a local row.
        downloadStateView = new SPImageView(getContext());
        downloadStateView.setImageResource(R.drawable.ic_downloading);
        downloadStateView.setVisibility(GONE);

        titleView.setTextColor(SPColor.primary);
        view.setBackgroundColor(SPColor.tagBackground);
        titleView.setTextSize(9);
        view.addViews(downloadStateView);

        // Default circle size; setData sets it again per chapter.
        SPDPLayout.init(this)
                .size(60)
                .radius(30)
                .padding(5);
        SPDPLayout.init(view).size(50).radius(25);
        SPDPLayout.init(titleView)
                .center(view);
        SPDPLayout.init(downloadStateView)
                .widthMatchParent()
                .widthMatchParent();
    }

    @Override
    public void setData(SPBookChapter data) {
        super.setData(data);

        // Digits only: "Part 7" becomes "7". The result is used only in the no-preview branch.
        String title = data.name.replaceAll("\\D+","");
        // A non-null preview_url gives the wide variant: outer 90×60 with radius 30, inner 80×50
        // with radius 25, full name in SPUtils.font().
        if(data.preview_url != null) {
            titleView.setText(data.name);
            SPDPLayout.init(this)
                    .height(60)
                    .width(90)
                    .radius(30)
                    .padding(5);
            SPDPLayout.init(view).height(50).width(80).radius(25);

            titleView.setTypeface(SPUtils.font());
        } else {
            titleView.setText(title);
            titleView.setTypeface(Typeface.DEFAULT);
            // The circle sizes are set here too, so a view last used for a preview chapter shrinks
            // back to 60×60.
            SPDPLayout.init(this)
                    .size(60)
                    .radius(30)
                    .padding(5);
            SPDPLayout.init(view).size(50).radius(25);
        }

        // The white text set here is always overridden by one of the three branches below, which
        // choose the colours by active flag first, then by price.
        titleView.setTextColor(SPColor.white);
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

        // A chapter with no local row hides the overlay. Otherwise edit mode shows the clear icon,
        // downloadState 3 shows the downloaded icon, and anything else shows the downloading icon.
        SPBookChapter bookChapter = SPBookChapter.getTable().one(data.id);
        if(bookChapter != null) {
            downloadStateView.setVisibility(VISIBLE);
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
