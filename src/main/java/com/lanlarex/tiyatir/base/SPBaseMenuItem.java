package com.lanlarex.tiyatir.base;

import android.content.Context;

import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPSize;

/**
 * Text row: a titleView in its container; subclasses lay it out.
 */
public class SPBaseMenuItem<T> extends SPBaseItem<T> {

    /**
     * Assigned in setupView during the super constructor. An initialiser here would overwrite it
     * afterwards.
     */
    public SPTextView titleView;

    public SPBaseMenuItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
        addContainer();
        titleView = new SPTextView(getContext(), SPSize.body, SPColor.text);
        view.addViews(titleView);
    }
}
