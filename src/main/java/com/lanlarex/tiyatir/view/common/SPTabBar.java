/*
 * Hosts an SPRecyclerView tab list with a thin, faint line along its top edge. The constructor
 * stores keywords before calling setup, because setup sizes the list from keywords.size(). The
 * layout constraints are posted, so they run later from the view's message queue rather than
 * during setup.
 */
package com.lanlarex.tiyatir.view.common;

import android.content.Context;
import android.view.View;

import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.model.SPKeyword;

import java.util.ArrayList;

public class SPTabBar extends SPConstraintLayout {

    ArrayList<SPKeyword> keywords;
    public SPRecyclerView tabList;
    View bottomLine;

    public SPTabBar(Context context, ArrayList<SPKeyword> keywords) {
        super(context, true);

        this.keywords = keywords;

        setup();
    }

    @Override
    public void setup() {

        setBackgroundColor(SPColor.background);

        // keywords must be non-null here; an empty list passes a count of 0.
        tabList = new SPRecyclerView(getContext(),true, keywords.size());

        bottomLine = new View(getContext());
        bottomLine.setBackgroundColor(SPColor.background6);
        bottomLine.setAlpha(0.1f);

        view.addViews(tabList, bottomLine);

        post(() -> {

            SPDPLayout.init(tabList).widthMatchParent().heightMatchParent();
            // The 0.8-tall line sits at 0.1 alpha and is pinned to the top of the container.
            SPDPLayout.init(bottomLine).height(0.8f).widthMatchParent().topToTopOf(view);
        });
    }
}
