/*
 * TextView that sends every one-argument setTextSize call through SPUtils.sp2px. The styled
 * constructor applies the app font and the direction from SPUtils.rtl. Corners are rounded through
 * a QMUILayoutHelper.
 */
package com.lanlarex.tiyatir.base;

import android.content.Context;
import android.view.View;

import com.lanlarex.tiyatir.helper.SPUtils;
import com.qmuiteam.qmui.layout.QMUILayoutHelper;

/**
 * The single-argument constructor skips font and direction.
 */
public class SPTextView extends androidx.appcompat.widget.AppCompatTextView {

    QMUILayoutHelper layoutHelper;

    public SPTextView(Context context) {
        super(context);
        layoutHelper = new QMUILayoutHelper(context, null, 0, this);
    }

    public SPTextView(Context context, float textSize, int color) {
        super(context);
        // Goes through the override below, so the raw size is converted once here; callers should
        // not convert it themselves.
        setTextSize(textSize);
        setTextColor(color);
        setTypeface(SPUtils.font());
        if (SPUtils.rtl()) {
            setTextDirection(View.TEXT_DIRECTION_RTL);
            setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            setTextDirection(View.TEXT_DIRECTION_LTR);
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        layoutHelper = new QMUILayoutHelper(context, null, 0, this);
    }

    public void setLineHeightDp(float lineHight) {
        super.setLineHeight(SPUtils.dp2px(lineHight));
    }

    @Override
    public void setTextSize(float textSize) {
        super.setTextSize(SPUtils.sp2px(textSize));
    }

    public void setRadius(float radius) {
        layoutHelper.setRadius(SPUtils.dp2px(radius));
    }
}
