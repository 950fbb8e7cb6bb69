/*
 * Plain SPConstraintLayout; of creates one and adds the given views with generated ids in a single
 * call.
 */
package com.lanlarex.tiyatir.base;

import android.content.Context;
import android.view.View;

public class SPView extends SPConstraintLayout {
    public static SPView of(Context context, View... views) {
        SPView view = new SPView(context);
        view.addViews(views);
        return view;
    }

    public SPView(Context context) {
        super(context);
    }
}
