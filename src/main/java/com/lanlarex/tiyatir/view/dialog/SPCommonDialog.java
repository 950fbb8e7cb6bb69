/*
 * Builds a modal dialog from a Builder. The dialog can hold text or a custom view as content, a
 * title row with a close button, and up to two action buttons, all constraint-laid inside the base
 * dialog's container. The constructor stores the builder before calling setup, and setup reads
 * every option from it. Setup adds content first, then the title, then confirm, then cancel. Each
 * later step re-anchors constraints on views added earlier. Button clicks pass the pressed
 * button's label to the builder's OnAction, and hide animates the dialog out and then dismisses
 * its window.
 */
package com.lanlarex.tiyatir.view.dialog;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPButton;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPAnimate;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;

public class SPCommonDialog extends SPBaseDialog {
    /**
     * Kept after setup because the click lambdas read builder.action and the button labels at
     * click time.
     */
    public Builder builder;
    public SPTextView titleView;
    public View contentView;
    public SPButton cancelBtn;
    public SPButton confirmButton;

    /**
     * The builder is assigned before setup() runs, since every branch of setup reads its fields.
     */
    public SPCommonDialog(Context context, Builder builder) {
        super(context, true);
        this.builder = builder;

        setup();
    }

    @Override
    public void setup() {
        super.setup();

        // Text content of any of the three CharSequence kinds becomes a multi-line text view with
        // 24dp line height. A View passed as content is added as-is with the same layout rules.
        if (builder.content != null) {
            SPTextView textView = new SPTextView(getContext(), 8, SPColor.text);
            textView.setLineHeightDp(24);
            textView.setSingleLine(false);
            if(builder.content instanceof SpannableStringBuilder) {
                textView.setText((SpannableStringBuilder) builder.content);
                contentView = textView;
            } else if(builder.content instanceof String) {
                textView.setText((String) builder.content);
                contentView = textView;
            } else if(builder.content instanceof Spanned) {
                textView.setText((Spanned)builder.content);
                contentView = textView;
            } else if(builder.content instanceof View) {
                contentView = (View)builder.content;
            }

            container.addViews(contentView);
            // A contentHeight of 0 means wrap content. Any other value is a fixed height;
            // setContentHeight(200) leads to height(200).
            if(builder.contentHeight != 0) {
                SPDPLayout.init(contentView)
                        .widthMatchParent()
                        .padding(15)
                        .topToTopOf(container)
                        .height(builder.contentHeight);
            } else {
                SPDPLayout.init(contentView)
                        .widthMatchParent()
                        .padding(15)
                        .topToTopOf(container)
                        .heightWrapContent();
            }
        }

        // The title row puts the close button at the left, vertically centred on the title, and
        // lets the title span the container with 15 insets.
        if(builder.title != null) {

            SPImageButton closeBtn = new SPImageButton(getContext(), R.drawable.ic_close);
            closeBtn.setOnClickListener(view -> hide());

            SPTextView titleView = new SPTextView(getContext(), SPSize.title, SPColor.text);
            // A color of 0 means keep the default text color, so a zero color int can never be
            // chosen through the builder.
            if(builder.titleColor != 0) {
                titleView.setTextColor(builder.titleColor);
            }
            titleView.setText(builder.title);
            titleView.setGravity(Gravity.CENTER);
            container.addViews(titleView, closeBtn);

            SPDPLayout.init(closeBtn)
                    .size(56)
                    .padding(15)
                    .leftToLeftOf(container)
                    .centerY(titleView);

            SPDPLayout.init(titleView)
                    .rightToRightOf(container, 15)
                    .topToTopOf(container, 15)
                    .leftToLeftOf(container, 15)
                    .widthMatchConstraint();

            // Content's top is moved from the container top to the title's bottom so the two don't
            // overlap.
            SPDPLayout.update(contentView)
                    .topToBottomOf(titleView);
        }

        if(builder.confirm != null) {
            confirmButton = new SPButton(getContext(), SPSize.body, SPColor.white);
            // A zero confirm background falls back to the primary color.
            if(builder.confirmBackgroundColor != 0) {
                confirmButton.setBackgroundColor(builder.confirmBackgroundColor);
            } else {
                confirmButton.setBackgroundColor(SPColor.primary);
            }
            if(builder.confirmTextColor != 0) {
                confirmButton.setTextColor(builder.confirmTextColor);
            }
            confirmButton.setText(builder.confirm);
            confirmButton.setGravity(Gravity.CENTER);

            // The dialog does not hide itself here. The callback gets the dialog and the confirm
            // label, and must call hide and compare the label to tell the buttons apart. If
            // confirm and cancel share a label, the callback cannot distinguish them.
            confirmButton.setOnClickListener(view -> {
                if(builder.action != null) {
                    builder.action.onAction(this, builder.confirm);
                }
            });

            container.addViews(confirmButton);

            SPDPLayout.init(confirmButton)
                    .radius(22)
                    .height(44).rightToRightOf(container, 15)
                    .bottomToBottomOf(container, 15)
                    .leftToLeftOf(container, 15)
                    .widthMatchConstraint();

            // Content's bottom is pinned above the confirm button, so content fills the space
            // between title (or container top) and the buttons.
            SPDPLayout.update(contentView)
                    .bottomToTopOf(confirmButton);
        }

        if(builder.cancel != null) {
            cancelBtn = new SPButton(getContext(), SPSize.body, SPColor.text2);
            // The default cancel background, replaced only when cancelBackgroundColor is nonzero.
            cancelBtn.setBackgroundColor(SPColor.tagBackground2);
            if(builder.cancelBackgroundColor != 0) {
                cancelBtn.setBackgroundColor(builder.cancelBackgroundColor);
            }

            if(builder.cancelTextColor != 0) {
                cancelBtn.setTextColor(builder.cancelTextColor);
            }
            cancelBtn.setGravity(Gravity.CENTER);
            cancelBtn.setText(builder.cancel);
            cancelBtn.setOnClickListener(view -> {
                if(builder.action != null) {
                    builder.action.onAction(this, builder.cancel);
                }
            });

            container.addViews(cancelBtn);

            // With both buttons, cancel sits at the left and confirm at the right with a 7 gap
            // between them. Confirm was first constrained to the container's left edge, so its
            // left is re-anchored here, once cancel exists.
            if(builder.confirm != null) {
                SPDPLayout.init(cancelBtn)
                        .radius(22)
                        .height(44)
                        .leftToLeftOf(container, 15)
                        .rightToLeftOf(confirmButton, 7)
                        .widthMatchConstraint()
                        .bottomToBottomOf(container, 15);

                SPDPLayout.update(confirmButton)
                        .leftToRightOf(cancelBtn, 7);
            } else {
                // Alone, cancel spans the full width, and this layout call also applies the
                // primary color as its background.
                SPDPLayout.init(cancelBtn)
                        .radius(22)
                        .backgroundColor(SPColor.primary)
                        .height(44)
                        .rightToRightOf(container, 15)
                        .bottomToBottomOf(container, 15)
                        .leftToLeftOf(container, 15)
                        .widthMatchConstraint();
            }
        }

        // The container is vertically centred in the root view with a 30 side inset and wraps its
        // height around the anchored children.
        SPDPLayout.init(container)
                .centerY(view)
                .radius(6)
                .widthMatchParent(view, 30)
                .heightWrapContent();

    }



    /**
     * Returns this with the concrete type so calls like builder.build().show() can chain.
     */
    @Override
    public SPCommonDialog show() {
        super.show();

        return this;
    }

    /**
     * Acts only while a window exists. On animation completion it dismisses and clears window, so
     * later hide calls do nothing. The re-check inside the callback stops a second completion from
     * dismissing twice.
     */
    @Override
    public void hide() {
        if(window != null) {
            SPAnimate.init(this)
                    .on(state -> {
                        if (state == SPConstant.SPAnimateState.Complete && window != null) {
                            window.dismiss();
                            window = null;
                        }
                    }).hide(100);
        }
    }


    /**
     * Fluent options for the dialog. The int overloads resolve string resources through
     * SPUtils.getString, and any color field left at 0 keeps the dialog's default.
     */
    public static class Builder {
        public Context context;
        public String title;
        public Object content;
        public int contentHeight;
        public String confirm;
        public String cancel;
        /**
         * Package-private, so callers outside the package set it only through setAction.
         */
        OnAction action;

        public int titleColor;
        public int confirmBackgroundColor;
        public int confirmTextColor;
        public int cancelBackgroundColor;
        public int cancelTextColor;

        public Builder setContentHeight(int height) {
            contentHeight = height;
            return this;
        }

        public Builder setConfirmBackgroundColor(int color) {
            confirmBackgroundColor = color;
            return this;
        }

        public Builder setConfirmTextColor(int color) {
            confirmTextColor = color;
            return this;
        }

        public Builder setCancelBackgroundColor(int color) {
            cancelBackgroundColor = color;
            return this;
        }

        public Builder setCancelTextColor(int color) {
            cancelTextColor = color;
            return this;
        }

        public static Builder of(Context context) {
            return new Builder(context);
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = SPUtils.getString(title);
            return this;
        }

        public Builder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        /**
         * All setContent overloads write the same Object field, so the last call wins. Setup then
         * picks the view type by checking which class the stored value is.
         */
        public Builder setContent(Spanned content) {
            this.content = content;
            return this;
        }

        public Builder setContent(View view) {
            this.content = view;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setContent(int content) {
            this.content = SPUtils.getString(content);
            return this;
        }

        public Builder setConfirm(String confirm) {
            this.confirm = confirm;
            return this;
        }

        public Builder setConfirm(int confirm) {
            this.confirm = SPUtils.getString(confirm);
            return this;
        }

        public Builder setCancel(String cancel) {
            this.cancel = cancel;
            return this;
        }

        public Builder setCancel(int cancel) {
            this.cancel = SPUtils.getString(cancel);
            return this;
        }

        public Builder setAction(OnAction action) {
            this.action = action;
            return this;
        }

        public SPCommonDialog build() {
            return new SPCommonDialog(context, this);
        }

        /**
         * Hands the same builder to TeenModeDialog, so the options set here apply there too.
         */
        public TeenModeDialog build2() {
            return new TeenModeDialog(context, this);
        }
    }

    /**
     * Receives the dialog and the label string of the button that was pressed.
     */
    public interface OnAction {
        void onAction(SPCommonDialog dialog, String action);
    }
}
