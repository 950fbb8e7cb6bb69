/*
 * Base ConstraintLayout for the app's views: init sets the layout direction from SPUtils.rtl, a
 * transparent background and no focus, and creates the QMUILayoutHelper behind setRadius and the
 * shadow setters. Children go in through addViews, which gives each one a generated id before
 * adding it, because the SPDPLayout constraints refer to ids. Optional extras are an inner
 * full-size container in view, a thin border line, a black gradient background and a swipe
 * listener that uses lastTouchPos. setup is an empty hook that subclasses override and call
 * themselves.
 */
package com.lanlarex.tiyatir.base;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.qmuiteam.qmui.layout.QMUILayoutHelper;

public class SPConstraintLayout extends ConstraintLayout {
    /**
     * Touch position from the last ACTION_DOWN, which the swipe listener reads on ACTION_UP.
     */
    public float[] lastTouchPos = new float[2];

    private QMUILayoutHelper mLayoutHelper;

    public View borderLine;
    /**
     * Inner container; it stays null unless the boolean constructor (given true) or addContainer
     * created it.
     */
    public SPConstraintLayout view;
    public boolean animating;

    public SPConstraintLayout(Context context) {
        super(context);
        init(context, null);
    }

    public SPConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SPConstraintLayout(Context context, boolean hasContainer) {
        super(context);
        if (hasContainer) {
            // Going through addViews gives the container a generated id before it is constrained.
            view = new SPConstraintLayout(context);
            addViews(view);
            SPDPLayout.init(view).widthMatchParent().heightMatchParent();
        }
        init(context, null);
    }

    public void init(Context context, AttributeSet attrs) {
        if (SPUtils.rtl()) {
            setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        setBackgroundColor(SPColor.transparent);
        setFocusable(false);
        mLayoutHelper = new QMUILayoutHelper(context, null, 0, this);
    }


    public void setup() {
    }

    public void addContainer() {
        view = new SPConstraintLayout(getContext());
        view.setId(View.generateViewId());
        // Index 0 puts the container first, so it is drawn beneath children added earlier.
        addView(view, 0);
        SPDPLayout.init(view).widthMatchParent().heightMatchParent();
    }

    public void addViews(View... views) {
        for (int i = 0; i < views.length; i++) {
            int id = View.generateViewId();
            // Guards against an id already used by a child here. The retry adds the loop index, so
            // for i = 2 it uses the next generated id plus 2.
            if (findViewById(id) != null) {
                id = View.generateViewId() + i;
            }
            views[i].setId(id);
            addView(views[i]);
        }
    }

    public void setRadius(float radius) {
        mLayoutHelper.setRadius(SPUtils.dp2px(radius));
    }

    public void addBottomLine(SPConstraintLayout fragment) {
        borderLine = new View(getContext());
        borderLine.setBackgroundColor(SPColor.background6);
        borderLine.setAlpha(0.1f);
        // The line goes into the given layout, not this one, but borderLine still points at it, so
        // hideBorder and showBorder on this layout act on it.
        fragment.addViews(borderLine);
        SPDPLayout.init(borderLine).height(0.8f).widthMatchParent().bottomToBottomOf(fragment);
    }

    public void addBorder(SPConstant.BorderType borderType) {
        borderLine = new View(getContext());
        borderLine.setBackgroundColor(SPColor.line1);
        borderLine.setAlpha(0.1f);
        addViews(borderLine);
        // Only Bottom and Top get constraints; the line is added before the switch in either case.
        switch (borderType) {
            case Bottom:
                SPDPLayout.init(borderLine).height(0.8f).widthMatchParent().bottomToBottomOf(this);
                break;
            case Top:
                SPDPLayout.init(borderLine).height(0.8f).widthMatchParent().topToTopOf(this);
                break;
        }
    }

    public void hideBorder() {
        // Requires addBorder or addBottomLine first, since borderLine is null until then;
        // INVISIBLE keeps the line's space in the layout.
        borderLine.setVisibility(INVISIBLE);
    }

    public void showBorder() {
        borderLine.setVisibility(VISIBLE);
    }


    public void addGradient(GradientDrawable.Orientation orientation) {
        int[] colors;
        // The drawable is always built TOP_BOTTOM and only the colour order changes. Passing
        // TOP_BOTTOM gives transparent at the top fading to opaque black at the bottom; any other
        // orientation gives black at the top fading to transparent.
        if (orientation == GradientDrawable.Orientation.TOP_BOTTOM) {
            colors = new int[]{0x00000000, 0xff000000};
        } else {
            colors = new int[]{0xff000000, 0x00000000};

        }
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        setBackgroundColor(SPColor.transparent);
        this.setBackground(gradient);
    }

    public void addGradient() {
        addGradient(GradientDrawable.Orientation.TOP_BOTTOM);
    }

    public void setShadowElevation(int shadowElevation) {
        mLayoutHelper.setShadowElevation(shadowElevation);
    }

    public void setShadowColor(int color) {
        mLayoutHelper.setShadowColor(color);
    }

    public void setOnSwipeListener(SPRecyclerView.SwipeListener listener) {
        this.setOnTouchListener((v, event) -> {
            // Direction stays Unknown for ACTION_DOWN and for every action except ACTION_UP, and
            // the listener is still called with it.
            SPConstant.TouchMoveDirection direction = SPConstant.TouchMoveDirection.Unknown;
            float xDif, yDif;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchPos[0] = event.getX();
                    lastTouchPos[1] = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    xDif = event.getX() - lastTouchPos[0];
                    yDif = event.getY() - lastTouchPos[1];
                    // The larger displacement picks the axis, and a tie goes to the vertical
                    // branch. A move under 100 pixels returns false without calling the listener.
                    // For example, down at (10, 10) and up at (150, 40) gives xDif 140 and yDif
                    // 30, so the result is Right.
                    if (Math.abs(xDif) > Math.abs(yDif)) {
                        if (Math.abs(xDif) < 100) return false;
                        if (xDif > 0) {
                            direction = SPConstant.TouchMoveDirection.Right;
                        } else {
                            direction = SPConstant.TouchMoveDirection.Left;
                        }
                    } else {
                        if (Math.abs(yDif) < 100) return false;
                        if (yDif > 0) {
                            direction = SPConstant.TouchMoveDirection.Down;
                        } else {
                            direction = SPConstant.TouchMoveDirection.Up;
                        }
                    }
                    break;
            }
            return listener.onSwipe(direction);
        });
    }

}
