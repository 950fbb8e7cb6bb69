/*
 * Composite button made of an SPImageButton icon and an SPTextView label inside an
 * SPConstraintLayout, positioned with SPDPLayout. The constructor places the icon as a full-width
 * square at the top with the label centred below it. setStyle clears and redoes those constraints
 * for the other arrangements. showRipple adds a ripple foreground to the whole container.
 */
package com.lanlarex.tiyatir.base;

import android.content.Context;
import android.os.Build;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;

public class SPImageTextButton extends SPConstraintLayout {
    public SPImageButton button;
    public SPTextView textView;

    public SPImageTextButton(Context context, int icon, float textSize, int iconColor) {
        super(context);
        setBackgroundColor(SPColor.transparent);
        button = new SPImageButton(context, icon);
        // A non-clickable icon does not consume the touch, so presses reach this container's own
        // click handling.
        button.setClickable(false);
        // The iconColor argument becomes the label's text colour.
        textView = new SPTextView(context, textSize, iconColor);
        textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        addViews(button, textView);
        SPDPLayout.init(button).widthMatchParent().ratio("1:1").heightMatchConstraint().topToTopOf(this).padding(6);
        SPDPLayout.init(textView).topToBottomOf(button).centerX(button);
    }

    public void setIconPadding(int padding) {
        SPDPLayout.update(button).padding(padding);
    }

    public void setStyle(SPConstant.ImageButtonStyle imageButtonStyle) {
        switch (imageButtonStyle) {
            case Top:
                // Same layout as the constructor.
                SPDPLayout.init(button).clear().widthMatchParent().ratio("1:1").heightMatchConstraint().topToTopOf(this).padding(6);
                SPDPLayout.init(textView).clear().topToBottomOf(button).centerX(button);
                break;
            case Top1:
                // The icon fills the space between the top and the label, and the 1:1 ratio takes
                // its width from its height.
                SPDPLayout.init(button).clear().topToTopOf(this).bottomToTopOf(textView).heightMatchConstraint().ratio("1:1").widthMatchConstraint().padding(10);
                SPDPLayout.init(textView).clear().bottomToBottomOf(this, 5f).centerX(button);
                break;
            case Right:
                SPDPLayout.init(textView).clear().center(this).padding(5, 6);
                SPDPLayout.init(button).rtlOnly().clear().size(30f).leftToRightOf(textView).centerY(textView);
                break;
            case Left:
                SPDPLayout.update(this).paddingLeft(15);
                SPDPLayout.init(textView).clear().center(this).padding(5, 6);
                SPDPLayout.init(button).clear().size(30f).rightToLeftOf(textView).centerY(textView);
                break;
            case Right2:
                SPDPLayout.update(this).paddingRight(15);
                SPDPLayout.init(textView).clear().center(this).padding(5, 6);
                SPDPLayout.init(button).clear().size(30f).leftToRightOf(textView).centerY(textView);
                break;
            case Right3:
                // The container wraps its content, and the label gets only padding with no
                // position constraints.
                SPDPLayout.init(this).widthWrapContent().heightWrapContent();
                SPDPLayout.init(textView).clear().padding(5, 6);
                SPDPLayout.init(button).clear().size(30f).leftToRightOf(textView).centerY(textView);
                break;
        }
    }

    public void showRipple() {
        // Below API 23 (M), where setForeground is unavailable, nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.setForeground(getContext().getDrawable(R.drawable.tranparent_ripple));
        }
    }
}
