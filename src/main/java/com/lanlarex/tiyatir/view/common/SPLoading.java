/*
 * Shows one loading overlay for the whole app. A single lazily created instance holds a
 * full-screen PopupWindow that does not take focus, with a 70dp rounded, 60% black box and a white
 * spinner at its center. show() puts the window over the top activity's decor view and schedules
 * hide() after 5 seconds. hide() dismisses the window.
 */
package com.lanlarex.tiyatir.view.common;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.blankj.utilcode.util.ActivityUtils;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.qmuiteam.qmui.layout.QMUILayoutHelper;
import com.wang.avi.AVLoadingIndicatorView;

public class SPLoading extends SPConstraintLayout {
    AVLoadingIndicatorView loadingIndicatorView;
    /**
     * The volatile field works with the double check in getInstance, so other threads see the
     * instance only once it is fully constructed.
     */
    private static volatile SPLoading mInstance = null;
    PopupWindow window;
    public SPLoading(Context context, boolean withContainer) {
        super(context,withContainer);
        setup();
    }
    public static SPLoading getInstance() {
        return getInstance(SPUtils.getContext());
    }

    /**
     * The instance is always built from SPUtils.getContext(). getInstance returns null for as long
     * as that context is null.
     */
    public static SPLoading getInstance(Context context) {
        if (mInstance == null) {
            synchronized (SPLoading.class) {
                if (mInstance == null && SPUtils.getContext() != null) {
                    mInstance = new SPLoading(SPUtils.getContext(),true);
                }
            }
        }
        return mInstance;
    }
    @Override
    public void setup() {
        // The popup wraps this layout at full width and height, and the false argument makes it
        // non-focusable.
        window=new PopupWindow(this
                , ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT
                ,false);
        loadingIndicatorView=new AVLoadingIndicatorView(getContext());
        loadingIndicatorView.setIndicator("BallScaleIndicator");
        loadingIndicatorView.setIndicatorColor(SPColor.white);
        QMUILayoutHelper qLayout=new QMUILayoutHelper(getContext(),null,0,loadingIndicatorView);
        qLayout.setRadius(SPUtils.dp2px(6));
        view.addViews(loadingIndicatorView);

        SPDPLayout.init(loadingIndicatorView)
                .radius(6)
                .backgroundColor(SPColor.getColorWithAlpha(0.6f,SPColor.black))
                .center(view)
                .padding(10)
                .size(70);

    }

    public void show() {
        // While the popup is showing, this layout already has a parent, so repeated calls return
        // here and do not stack windows.
        if(getParent()!= null)return;
        window.showAtLocation(ActivityUtils.getTopActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // The 5-second hide is posted on every show, whether or not hide() has already been
        // called.
        postDelayed(()->{
            hide();
        },5000);
    }
    public void hide() {
        if(window!=null)window.dismiss();
    }
}
