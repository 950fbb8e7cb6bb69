/*
 * AppCompatImageButton whose image ids pass through SPUtils.getThemeId. It has an optional
 * transparent ripple, a transparent default background and a QMUILayoutHelper for rounded corners.
 * Each constructor sets the image before setup. The last applied image id and background colour
 * are kept in fields.
 */
package com.lanlarex.tiyatir.base;

import android.content.Context;
import android.os.Build;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.qmuiteam.qmui.layout.QMUILayoutHelper;

public class SPImageButton extends androidx.appcompat.widget.AppCompatImageButton {
    Context mContext;

    private QMUILayoutHelper mLayoutHelper;

    private int lastImage;
    private int lastBackgroundColor;

    SPConstraintLayout view;

    /**
     * Read only in setup, so it must be set before setup runs.
     */
    boolean ripple;

    @Override
    public void setImageResource(int resId) {
        // The given id is swapped for the theme's id before use and the swapped id is stored; the
        // constructors then overwrite lastImage with the id they were given.
        resId = SPUtils.getThemeId(resId);
        super.setImageResource(resId);
        lastImage = resId;
    }

    public SPImageButton(Context context) {
        super(context);
        ripple = false;
        mContext = context;
        setup();
    }

    public SPImageButton(Context context, int srcResource) {
        super(context);
        ripple = false;
        mContext = context;
        setImageResource(srcResource);
        lastImage = srcResource;
        setScaleType(ScaleType.FIT_CENTER);
        setup();
    }

    public SPImageButton(Context context, int srcResource, boolean ripple) {
        super(context);
        mContext = context;
        this.ripple = ripple;
        setImageResource(srcResource);
        lastImage = srcResource;
        setScaleType(ScaleType.FIT_CENTER);
        setup();
    }

    public SPImageButton(Context context, int srcResource, int backgroundColor, boolean ripple) {
        super(context);
        this.ripple = false;
        mContext = context;
        setImageResource(srcResource);
        lastImage = srcResource;
        setScaleType(ScaleType.FIT_CENTER);
        setup();
        // Set after setup so it replaces the transparent background that setup applies.
        setBackgroundColor(backgroundColor);
    }

    /**
     * The transparent background is applied after the ripple. Below API 23 this replaces the
     * ripple background; the four-argument constructor sets its colour after this.
     */
    public void setup() {
        if (ripple) {
            if (Build.VERSION.SDK_INT >= 23) {
                this.setForeground(mContext.getDrawable(R.drawable.tranparent_ripple));
            } else {
                this.setBackgroundResource(R.drawable.tranparent_ripple);
            }
        }
        setBackgroundColor(SPColor.transparent);
        mLayoutHelper = new QMUILayoutHelper(mContext, null, 0, this);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Records every background colour change, including the one made in setup.
        lastBackgroundColor = color;
        super.setBackgroundColor(color);
    }

    public void setRadius(float radius) {
        mLayoutHelper.setRadius(SPUtils.dp2px(radius));
    }

    public void setPadding(float dp) {
        // The same dp value is converted to pixels and used for all four sides.
        setPadding(SPUtils.dp2px(dp), SPUtils.dp2px(dp), SPUtils.dp2px(dp), SPUtils.dp2px(dp));
    }

}
