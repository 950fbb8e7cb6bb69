/*
 * Shows the child categories of one SPCategory in an embedded SPRecyclerView on a background2
 * panel. Each inner item click is passed on unchanged to the card's own listener, so the owner
 * receives the child's position and data rather than the card's.
 */
package com.lanlarex.tiyatir.view.common;

import android.content.Context;

import com.lanlarex.tiyatir.base.SPBaseItem;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.model.SPCategory;

public class SPActionCard extends SPBaseItem<SPCategory> implements SPRecyclerView.Listener<SPCategory> {
    SPConstraintLayout container;
    SPRecyclerView recyclerView;

    public SPActionCard(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
        addContainer();

        container = new SPConstraintLayout(getContext());
        recyclerView = new SPRecyclerView(getContext(), true, 4);
        recyclerView.setListener(this);
        recyclerView.setBackgroundColor(SPColor.background2);
        container.addViews(recyclerView);

        view.addViews(container);
        SPDPLayout.init(view).widthMatchParent().heightWrapContent();
        // The container is inset by 20 from each side of the view, with 10 above and 20 below.
        SPDPLayout.init(container).widthMatchParent(view, 20).topToTopOf(view).bottomToBottomOf(view).marginTop(10).marginBottom(20);
        SPDPLayout.init(recyclerView).widthMatchParent().centerY();

        // The card itself takes no taps and shows no ripple, so only the inner items respond.
        setClickable(false);
        hideRipple();
    }

    @Override
    public void setData(SPCategory data) {
        super.setData(data);
        // data.categories is handed straight to the adapter, so setData expects a non-null
        // category.
        recyclerView.adapter.setData(data.categories);
    }

    @Override
    public void onItemClick(int pos, SPCategory data) {
        if (listener != null) {
            listener.onItemClick(pos, data);
        }
    }
}
