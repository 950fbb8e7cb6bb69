/*
 * AppCompatEditText with the app's edit-text background and, on API 29 (Q) and later where
 * setTextCursorDrawable exists, a custom cursor. Getters read its text as a string or as a small
 * int.
 */
package com.lanlarex.tiyatir.base;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.view.View;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.qmuiteam.qmui.layout.QMUILayoutHelper;

public class SPEditText extends androidx.appcompat.widget.AppCompatEditText {

    /**
     * Created only by the styled constructor, so setRadius needs that constructor.
     */
    QMUILayoutHelper layoutHelper;


    public SPEditText(Context context) {
        super(context);
        init();
    }

    public SPEditText(Context context, float textSize, int textColor) {
        super(context);
        setTextSize(SPUtils.sp2px(textSize));
        setTextColor(textColor);
        setTypeface(SPUtils.font());
        if (SPUtils.rtl()) {
            setTextDirection(View.TEXT_DIRECTION_RTL);
            setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            setTextDirection(View.TEXT_DIRECTION_LTR);
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        layoutHelper = new QMUILayoutHelper(context, null, 0, this);
        init();
    }

    public void init() {
        setBackgroundDrawable(SPUtils.getDrawable(R.drawable.edit_text_bg));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextCursorDrawable(R.drawable.cursor_bg);
        }
    }

    public int getIntValue() {
        String text = getStringValue();
        // At most five characters are parsed, so the result fits an int: "12345" gives 12345,
        // while "" or "123456" give 0. Text that is not a number makes Integer.parseInt throw
        // NumberFormatException.
        if (!text.isEmpty() && text.length() < 6)
            return Integer.parseInt(text);
        return 0;
    }

    public String getStringValue() {
        Editable text = getText();
        return text != null ? text.toString() : "";
    }

    public void setRadius(float radius) {
        layoutHelper.setRadius(SPUtils.dp2px(radius));
    }
}
