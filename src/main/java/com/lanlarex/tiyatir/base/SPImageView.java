/*
 * ImageView that stretches its image with FIT_XY, can show a ripple foreground on API 23 and
 * later, and rounds its corners through a QMUILayoutHelper created in init.
 */
package com.lanlarex.tiyatir.base;

import android.content.Context;
import android.os.Build;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.qmuiteam.qmui.layout.QMUILayoutHelper;

public class SPImageView extends androidx.appcompat.widget.AppCompatImageView {
    QMUILayoutHelper layoutHelper;

    public SPImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
        init(context);
    }

    public SPImageView(Context context, boolean ripple) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
        // showRipple can run before init because it does not use layoutHelper; below API 23 the
        // ripple flag has no effect.
        if (ripple)
            showRipple();
        init(context);
    }

    public void init(Context context) {
        layoutHelper = new QMUILayoutHelper(context, null, 0, this);
    }

    public void showRipple() {
        if (Build.VERSION.SDK_INT >= 23) {
            this.setForeground(getContext().getDrawable(R.drawable.tranparent_ripple));
        }
    }

    public void setRadius(float radius) {
        layoutHelper.setRadius(SPUtils.dp2px(radius));
    }
}
