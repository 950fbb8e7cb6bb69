/*
 * Full-screen dimmed mask hosted in a non-focusable PopupWindow, with a container that subclasses
 * fill and lay out. The Context constructor calls setup(), show() attaches the popup to the top
 * activity's decor view and fades the container in, hide() is left to subclasses, and dismiss()
 * closes the window without animation.
 */
package com.lanlarex.tiyatir.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.blankj.utilcode.util.ActivityUtils;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.helper.SPAnimate;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;

import java.lang.reflect.Field;

public class SPBaseDialog extends SPConstraintLayout {
    protected SPConstraintLayout container;
    protected PopupWindow window;
    protected Boolean quickDismiss;

    public SPBaseDialog(Context context, boolean createView) {
        super(context, createView);
    }

    /**
     * setup() runs inside this constructor, so a subclass override executes before the subclass's
     * own constructor body and field initializers. A field initializer there would overwrite what
     * setup assigned.
     */
    public SPBaseDialog(Context context) {
        super(context, true);

        setup();
    }

    public SPBaseDialog setQuickDismiss(Boolean quickDismiss) {
        this.quickDismiss = quickDismiss;
        return this;
    }

    @Override
    public void setup() {
        this.quickDismiss = true;
        this.setFitsSystemWindows(true);

        window = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.setWindowLayoutType(256);
            window.setWindowLayoutType(1024);
        }

        // let the popup cover the whole screen, including system bar areas
        try {
            Field layoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
            layoutInScreen.setAccessible(true);
            // The value written is quickDismiss, which was just set to true. If the field is
            // missing or inaccessible, the error is printed and the popup keeps its default.
            layoutInScreen.set(window, quickDismiss);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Taps on the mask call the subclass hide() only while quickDismiss is true;
        // setQuickDismiss(false) turns this off.
        this.setOnClickListener(v -> {
            if (this.quickDismiss) {
                hide();
            }
        });

        float a = 0.4f;
        this.setBackgroundColor(SPColor.getColorWithAlpha(a, SPColor.black));

        container = new SPConstraintLayout(getContext());
        container.setBackgroundColor(SPColor.background2);
        // Starts invisible and is revealed by the 100 ms animation posted from show().
        container.setVisibility(View.INVISIBLE);
        this.view.addViews(container);

        SPDPLayout.init(this.view)
                .widthMatchParent()
                .heightMatchParent();
    }

    public SPBaseDialog show() {
        Activity activity = ActivityUtils.getTopActivity();
        // With no top activity nothing is shown, yet this is still returned.
        if (activity != null) {
            window.showAtLocation(
                    activity.getWindow().getDecorView(),
                    Gravity.TOP,
                    0, 0);

            post(() -> {
                SPAnimate.init(container)
                        .show(100L);
            });
        }

        return this;
    }

    public void hide() {
        // overridden by subclasses
    }

    public void dismiss() {
        if (window != null) {
            window.dismiss();
        }
    }
}
