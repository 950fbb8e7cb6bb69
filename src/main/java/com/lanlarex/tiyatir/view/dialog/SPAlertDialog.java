/*
 * Centered alert with a multi-line message above a confirm button and an optional cancel button to
 * its left, on SPBaseDialog's masked popup. Both buttons report clicks through OnAction with the
 * string resource id they were given. Neither button hides the dialog, so the handler decides when
 * to call hide().
 */
package com.lanlarex.tiyatir.view.dialog;

import android.content.Context;

import com.lanlarex.tiyatir.base.SPButton;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPAnimate;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;

public class SPAlertDialog extends SPBaseDialog {
    public SPButton confirmButton, cancelButton;
    public SPTextView contentView;
    OnAction onAction;

    public static SPAlertDialog create(Context context) {
        return new SPAlertDialog(context);
    }

    public SPAlertDialog(Context context) {
        super(context);
    }

    @Override
    public void setup() {
        super.setup();

        // The text's bottom sits 20 above the confirm button, which is pinned to the container's
        // bottom-right, so the wrapped container height grows with the text.
        this.contentView = new SPTextView(getContext(), 7f, SPColor.text);
        this.contentView.setLineHeightDp(24f);
        this.contentView.setSingleLine(false);

        this.confirmButton = new SPButton(getContext(), 6, SPColor.white);

        container.addViews(contentView, confirmButton);
        SPDPLayout.init(contentView)
                .widthMatchParent()
                .topToTopOf(container)
                .bottomToTopOf(confirmButton, 20);

        SPDPLayout.init(confirmButton)
                .rtlOnly()
                .radius(6f)
                .backgroundColor(SPColor.primary)
                .padding(20, 8)
                .rightToRightOf(container)
                .bottomToBottomOf(container);

        SPDPLayout.init(container)
                .padding(20)
                .centerY(view)
                .radius(6f)
                .widthMatchParent(view, 30f)
                .heightWrapContent();
    }

    public SPAlertDialog setOnAction(OnAction action) {
        onAction = action;
        return this;
    }

    public SPAlertDialog setContentView(int resId) {
        this.contentView.setText(resId);
        return this;
    }

    public SPAlertDialog setContentView(CharSequence charSequence) {
        this.contentView.setText(charSequence);
        return this;
    }

    /**
     * The resId is also the action identifier passed to OnAction, so confirm and cancel need
     * different resources to be told apart.
     */
    public SPAlertDialog setConfirmButton(int resId) {
        this.confirmButton.setText(resId);
        this.confirmButton.setOnClickListener(v -> {
            if (onAction != null) {
                onAction.onAction(this, resId);
            }
        });
        return this;
    }

    /**
     * Creates and adds a new button on every call, so calling it twice leaves two cancel buttons
     * in the container.
     */
    public SPAlertDialog setCancelButton(int resId) {
        this.cancelButton = new SPButton(getContext(), 6, SPColor.text);
        this.cancelButton.setText(resId);
        this.cancelButton.setOnClickListener(v -> {
            if (onAction != null) {
                onAction.onAction(this, resId);
            }
        });

        this.cancelButton.setBackgroundColor(SPColor.transparent);

        container.addViews(cancelButton);
        SPDPLayout.init(this.cancelButton)
                .rtlOnly()
                .centerY(confirmButton)
                .padding(20,8)
                .rightToLeftOf(confirmButton, 30f);
        return this;
    }

    @Override
    public SPAlertDialog show() {
        super.show();
        return this;
    }

    @Override
    public void hide() {
        // Fades the whole dialog over 100 ms, then dismisses and clears window. Both null checks
        // make overlapping calls dismiss only once.
        if (window != null) {
            SPAnimate.init(this)
                .on(state -> {
                    if (state == SPConstant.SPAnimateState.Complete) {
                        if (window != null) {
                            window.dismiss();
                            window = null;
                        }
                    }
                })
                .hide(100L);
        }
    }

    public interface OnAction {
        public void onAction(SPAlertDialog dialog, int resId);
    }
}
