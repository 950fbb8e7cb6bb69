/*
 * AppCompatButton that zeroes its minimum sizes so it can shrink to its content, uses the app font
 * from SPUtils, and by default gets a transparent ripple. Each constructor sets text, size and
 * colours first and calls init last, so init can read the ripple flag and mContext. A
 * QMUILayoutHelper created in init backs setRadius. makeTag restyles the button as a small padded,
 * rounded label without the ripple foreground.
 */
package com.lanlarex.tiyatir.base;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.qmuiteam.qmui.layout.QMUILayoutHelper;

public class SPButton extends androidx.appcompat.widget.AppCompatButton {
    /**
     * When true, gaining focus paints the primary colour and losing focus paints glass; see
     * onFocusChanged.
     */
    public boolean focusFill = false;
    /**
     * Read only by init, so changing it after construction has no effect unless init runs again.
     */
    public boolean ripple;

    /**
     * mContext is set here before init(), whose ripple branch reads it.
     */
    public SPButton(Context context) {
        super(context);
        mContext = context;
        ripple = true;
        init();
    }

    private QMUILayoutHelper mLayoutHelper;

    Context mContext;

    public SPButton(Context context, int text, int textSize, int textColor, int backgroundColor, boolean ripple) {
        super(context);
        mContext = context;
        this.ripple = ripple;
        setText(text);
        setTextSize(SPUtils.sp2px(textSize));
        setTextColor(textColor);
        setBackgroundColor(backgroundColor);
        init();
    }

    public SPButton(Context context, int textSize, int textColor) {
        super(context);
        ripple = true;
        mContext = context;
        this.setTextSize(SPUtils.sp2px(textSize));
        this.setTextColor(textColor);
        this.setBackgroundColor(SPColor.glass);
        init();
    }


    public SPButton(Context context, int textSize, int textColor, int backgroundColor) {
        super(context);
        ripple = true;
        mContext = context;
        this.setTextSize(SPUtils.sp2px(textSize));
        this.setTextColor(textColor);
        this.setBackgroundColor(backgroundColor);
        init();
    }


    public SPButton(Context context, int text, int textSize, int textColor, int backgroundColor) {
        super(context);
        ripple = true;
        mContext = context;
        this.setText(text);
        this.setTextSize(SPUtils.sp2px(textSize));
        this.setTextColor(textColor);
        this.setBackgroundColor(backgroundColor);
        init();
    }


    public void init() {
        // Zeroing these setters works with the getMinHeight, getMinWidth and
        // getSuggestedMinimumWidth overrides below, so the theme's minimum button size does not
        // apply.
        setMinimumHeight(0);
        setMinHeight(0);
        setMinimumWidth(0);
        setMinWidth(0);
        // Removing the state list animator drops the press and elevation animation that AppCompat
        // button styles attach.
        setStateListAnimator(null);
        setTypeface( SPUtils.font());
        mLayoutHelper = new QMUILayoutHelper(getContext(), null, 0, this);
        if (ripple) {
            if (Build.VERSION.SDK_INT >= 23) {
                // On API 23+ the ripple is a foreground, so the background colour set by the
                // constructor stays; below that the ripple replaces the background.
                this.setForeground(mContext.getDrawable(R.drawable.tranparent_ripple));
            } else {
                this.setBackgroundResource(R.drawable.tranparent_ripple);
            }
        }
    }

    public void makeTag(String name) {
        makeTag(name, null);
    }

    public void makeTag(String name, Typeface typeface) {
        // Defaults are no typeface change and a radius of 2, which goes on to setRadius.
        makeTag(name, typeface, 2);
    }

    public void makeTag(String name, Typeface typeface, int radius) {
        setText(name);
        if (typeface != null) {
            setTypeface(typeface);
        }
        SPDPLayout.update(this).padding(3, 2);
        setRadius(radius);
        if (Build.VERSION.SDK_INT >= 23) {
            // Clears the ripple foreground from init so the tag shows no press effect; below API
            // 23 the ripple background stays.
            this.setForeground(null);
        }
    }


    public void setRadius(float radius) {
        // The radius is given in dp and converted to pixels before it reaches the helper.
        mLayoutHelper.setRadius(SPUtils.dp2px(radius));
    }


    @Override
    public int getMinHeight() {
        return 0;
    }

    @Override
    public int getMinWidth() {
        return 0;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return 0;
    }


    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus) {
            if (focusFill) {
                setBackgroundColor(SPColor.primary);
            }
        } else {
            // Every focus loss removes the ripple foreground; in this class only init sets it, so
            // it stays gone afterwards.
            if (Build.VERSION.SDK_INT >= 23) {
                this.setForeground(null);
            }
            if (focusFill) {
                setBackgroundColor(SPColor.glass);
            }
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }
}
