/*
 * Section header for popular search categories, with a refresh button that reloads the section's
 * entries. refresh finds this header's adapter position, posts to the API held in the section's
 * moreModel, styles each SPCategory that comes back, and passes the list and that position to the
 * adapter's updateData. A loading indicator is shown for the request and hidden in its completion
 * callback.
 */
package com.lanlarex.tiyatir.view.search;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPImageTextButton;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.model.SPCategory;
import com.lanlarex.tiyatir.view.common.SPLoading;
import com.lanlarex.tiyatir.view.common.SPSectionHeader;

public class SPSearchHotViewItem extends SPSectionHeader {
    public SPSearchHotViewItem(Context context) {
        super(context);
    }

    SPImageTextButton actionBtn;

    @Override
    public void setupView() {
        super.setupView();
        actionBtn = new SPImageTextButton(getContext(), R.drawable.ic_refresh, SPSize.body, SPColor.text2);
        actionBtn.textView.setText(R.string.refresh);
        actionBtn.setOnClickListener(view -> refresh());
        view.addViews(actionBtn);
        SPDPLayout.init(actionBtn).centerY(titleView).leftToLeftOf(view, 5).marginTop(10);
        actionBtn.setStyle(SPConstant.ImageButtonStyle.Right3);
        actionBtn.setIconPadding(5);
        // Draws a top border above the header, which the history header does not add.
        view.addBorder(SPConstant.BorderType.Top);
    }

    public void refresh() {
        SPLoading.getInstance().show();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return;
        // This header's position in the RecyclerView is taken before the request, so the callback
        // can pass it to updateData.
        int index = layoutManager.getPosition(this);
        // The loading indicator shown above is hidden in onComplete, which is registered on the
        // same request after onAll.
        SPApi.post(SPCategory.class, section.moreModel.api).onAll(list -> {
            // Each returned category is marked as last, given alight 2 and 8/8 padding, and has
            // its text color set to the normal text color at 85% opacity before display.
            for (SPCategory category : list) {
                category.lastOne = true;
                category.alight = 2;
                category.setPadding(8, 8);
                category.setAlight(2);
                category.setLastOne(true);
                category.setTextColor(SPColor.getColorWithAlpha(0.85f, SPColor.text));
            }
            recyclerView.adapter.updateData(index, list, 1018, 2);
        }).onComplete(response -> SPLoading.getInstance().hide());
    }
}
