/*
 * An empty list item bound to an SPViewModel; setupView only runs the base setup and adds nothing
 * of its own.
 */
package com.lanlarex.tiyatir.view.comment;

import android.content.Context;

import com.lanlarex.tiyatir.base.SPBaseItem;
import com.lanlarex.tiyatir.model.SPViewModel;

public class SPCommentSection extends SPBaseItem<SPViewModel> {

    public SPCommentSection(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
    }
}
