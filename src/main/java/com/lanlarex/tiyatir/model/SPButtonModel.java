/*
 * Holds what a button needs for display: title text, text color, background color, corner radius
 * and an initial focus flag. The constructor fills in the defaults, and each setter returns the
 * same instance so calls can be chained after create.
 */
package com.lanlarex.tiyatir.model;

import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPUtils;

public class SPButtonModel {
    public int backgroundColor;
    public float radius;
    public int color;
    public int titleId;

    public String title;
    public boolean preFocus;

    public static SPButtonModel create(String title) {
        return new SPButtonModel(title);
    }

    /**
     * The title text is looked up from the resource id once, at creation. The id is also kept in
     * titleId.
     */
    public static SPButtonModel create(int titleId) {
        SPButtonModel spButtonModel = new SPButtonModel(SPUtils.getString(titleId));
        spButtonModel.titleId = titleId;
        return spButtonModel;
    }

    public SPButtonModel(String title) {
        this.title = title;
        // Defaults are a radius of 10, text color SPColor.text, and a background of white passed
        // through getColorWithAlpha with 0.1f.
        radius = 10;
        color = SPColor.text;
        backgroundColor = SPColor.getColorWithAlpha(0.1f, SPColor.white);
    }

    public SPButtonModel setColor(int color) {
        this.color = color;
        return this;
    }

    public SPButtonModel setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public SPButtonModel setPreFocus(boolean preFocus) {
        this.preFocus = preFocus;
        return this;
    }

    public SPButtonModel setRadius(float radius) {
        this.radius = radius;
        return this;
    }
}
