/*
 * Fills its parent with one SPRecyclerView whose adapter receives the keys through setData.
 */
package com.lanlarex.tiyatir.view.common;

import android.content.Context;

import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.helper.SPDPLayout;

import java.util.ArrayList;

public class SPKeyboard extends SPConstraintLayout {
    int spanCount;

    public SPRecyclerView keyList;
    public SPKeyboard(Context context,int spanCount) {
        super(context);
        // The argument is divided by 4 with integer division, so 16 gives 4 and 10 gives 2. This
        // has to run before setupViews, which passes spanCount to the recycler.
        this.spanCount=spanCount/4;
        setupViews();
    }

    public void setupViews(){
        // list
        keyList=new SPRecyclerView(getContext(), true, spanCount);
        addViews(keyList);

        // layout
        SPDPLayout.init(keyList)
                .widthMatchParent()
                .heightMatchParent();
    }
    /**
     * The list is a raw ArrayList and is passed to the adapter unchanged.
     */
    public void setData(ArrayList keys){
        keyList.adapter.setData(keys, 1003);
    }
}
