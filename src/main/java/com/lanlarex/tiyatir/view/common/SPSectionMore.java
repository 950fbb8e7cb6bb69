/*
 * Draws two pill buttons below a list section: one opens the section's "show more" target and the
 * other reloads the section's items in random order. Both click handlers read the SPMoreModel
 * stored by setData, so setData must have run before either is tapped. refresh() takes this row's
 * adapter position and posts the section's API request. It then marks the last returned model and
 * passes the batch to the adapter's updateData.
 */
package com.lanlarex.tiyatir.view.common;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseItem;
import com.lanlarex.tiyatir.base.SPImageTextButton;
import com.lanlarex.tiyatir.fragment.common.SPMoreFragment;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPMoreModel;
import com.lanlarex.tiyatir.model.SPViewModel;

public class SPSectionMore extends SPBaseItem<SPMoreModel> {

    SPImageTextButton moreBtn, refreshBtn;
    SPMoreModel section;

    public SPSectionMore(Context context) {
        super(context);
    }

    @Override
    public void setupView() {

        super.setupView();

        addContainer();

        hideRipple();

        setClickable(false);

        moreBtn = new SPImageTextButton(getContext(),R.drawable.ic_bg_container_smallmore,SPSize.largeBody,SPColor.primary);
        moreBtn.setBackgroundColor(SPColor.getColorWithAlpha(0.1f,SPColor.primary));
        moreBtn.textView.setText(R.string.more);
        // Appends the name as a query parameter. For example, showMore "a?id=3" with name "Drama"
        // becomes "a?id=3&name=Drama" before SPUtils.handleUrl receives it.
        moreBtn.setOnClickListener(view -> SPUtils.handleUrl(section.showMore + "&name=" + section.name));

        refreshBtn = new SPImageTextButton(getContext(),R.drawable.ic_bg_container_reload,SPSize.largeBody,SPColor.text);
        refreshBtn.setBackgroundColor(SPColor.tagBackground);
        refreshBtn.textView.setText(R.string.refresh);
        refreshBtn.setOnClickListener(view -> refresh());

        view.addViews(moreBtn, refreshBtn);

        SPDPLayout.init(this).widthMatchParent().heightWrapContent().paddingTop(20).paddingBottom(15);
        SPDPLayout.init(view).widthMatchParent().heightWrapContent();

        // Both buttons are 40 tall with radius h / 2 = 20, so their ends are fully round.
        float h = 40;

        // Each button is constrained to the other with a 7.5 gap and widthMatchConstraint, so
        // together they share the row width inside the 5 insets.
        SPDPLayout.init(moreBtn).rightToRightOf(view,5).centerY().leftToRightOf(refreshBtn,7.5f).widthMatchConstraint().height(h).radius(h / 2);
        SPDPLayout.init(refreshBtn).leftToLeftOf(view,5).centerY().rightToLeftOf(moreBtn,7.5f).widthMatchConstraint().height(h).radius(h / 2);

        SPDPLayout.update(moreBtn).paddingLeft(15);
        SPDPLayout.init(moreBtn.textView).clear().center(moreBtn).padding(5,6);
        // The 30-size icon is tied to the left of the centered label, so the icon follows the
        // label as the text length changes.
        SPDPLayout.init(moreBtn.button).size(30).rightToLeftOf(moreBtn.textView).centerY(moreBtn.textView);

        SPDPLayout.update(refreshBtn).paddingLeft(15);
        SPDPLayout.init(refreshBtn.textView).clear().center(refreshBtn).padding(5,6);
        SPDPLayout.init(refreshBtn.button).size(30).rightToLeftOf(refreshBtn.textView).centerY(refreshBtn.textView);
    }

    @Override
    public void setData(SPMoreModel data) {

        super.setData(data);

        section = data;
    }

    public void refresh() {

        SPLoading.getInstance().show();

        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();

        if (lm == null) return;

        // The position is read once, before the request, so the callback uses the row's position
        // at the time of the tap.
        final int position = lm.getPosition(this);

        // SPMoreFragment picks the model class for this section. The request adds the section's
        // own params plus order[id]=rand, so each refresh can return a different set.
        SPApi.post((Class) SPMoreFragment.modelClass(section), section.api).addParam(section.param).addParam("order[id]","rand")
        .onAll(models -> {
            // An empty result leaves the list untouched; only the final model of a non-empty batch
            // is flagged lastOne.
            if (models.size() == 0) return;
            ((SPViewModel) models.get(models.size() - 1)).lastOne = true;
            // Start index is position - size - 1. For example, a footer at 12 with 4 models gives
            // 12 - 4 - 1 = 7.
            recyclerView.adapter.updateData(position - models.size() - 1, models, section.moreViewType, section.moreViewColumn);
        })
        .onComplete(response -> SPLoading.getInstance().hide());
    }
}
