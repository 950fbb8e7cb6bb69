/*
 * Lays children out as a wrapping row by adding a ConstraintLayout Flow helper in setup, which the
 * constructor calls once after the base constructor. addFlexViews adds children with generated ids
 * and hands those ids to the Flow. justifyContent and flexDirection then change its wrap mode and
 * orientation.
 */
package com.lanlarex.tiyatir.base;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.helper.widget.Flow;

import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPDPLayout;

public class SPFlexLayout extends SPConstraintLayout {
    Flow flow;

    @Override
    public void setup() {
        super.setup();

        flow = new Flow(getContext());
        flow.setWrapMode(Flow.WRAP_CHAIN);
        flow.setHorizontalStyle(Flow.CHAIN_PACKED);
        flow.setHorizontalAlign(Flow.HORIZONTAL_ALIGN_START);
        flow.setHorizontalBias(0f);
        flow.setVerticalGap(0);
        flow.setHorizontalGap(0);
        flow.setOrientation(0);
        addView(flow);
        SPDPLayout.init(flow).widthMatchParent().heightWrapContent();
    }

    public SPFlexLayout(Context context) {
        super(context);
        setup();
    }

    public void addFlexViews(View... views){
        addViews(views);
        // Forces right-to-left and overrides the direction init chose from SPUtils.rtl.
        setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        int[] ids = new int[views.length];
        for (int i = 0; i < views.length; i++) {
            ids[i] = views[i].getId();
        }
        // setReferencedIds replaces the Flow's list, so the Flow arranges only the views passed in
        // the latest call.
        flow.setReferencedIds(ids);
    }

    public void justifyContent(SPConstant.JustifyContent justifyContent) {
        // Only SpaceBetween changes anything here.
        switch (justifyContent) {
            case SpaceBetween:
                flow.setWrapMode(Flow.WRAP_ALIGNED);
                break;
        }
    }

    public void flexDirection(SPConstant.FlexDirection flexDirection){
        switch (flexDirection) {
            case Row:
                flow.setOrientation(Flow.HORIZONTAL);
                break;
            case Column:
                flow.setOrientation(Flow.VERTICAL);
                break;
        }
    }
}
