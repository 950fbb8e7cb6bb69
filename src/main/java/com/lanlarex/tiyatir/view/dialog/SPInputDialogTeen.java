/*
 * Builds a full-screen dimmed fragment with a card pinned to the bottom that holds a title, a
 * close button, one numeric field capped at four characters, an optional description and a done
 * button. Callers must set the title, hint, value and description before setupView runs, because
 * those fields are read only once there when the views are built. show pushes the fragment onto
 * the top SPBaseActivity, and hide pops it and closes the keyboard. The done button passes the
 * field text to the InputComplete callback and leaves the fragment open. Keyboard events slide the
 * card up so it stays above the keyboard.
 */
package com.lanlarex.tiyatir.view.dialog;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseActivity;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPButton;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPEditText;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.helper.SPAnimate;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;

public class SPInputDialogTeen extends SPBaseFragment implements QMUIKeyboardHelper.KeyboardVisibilityEventListener {

    SPConstraintLayout container;
    SPEditText phoneInput;
    SPButton loginBtn;
    SPTextView bottomInfo;
    SPTextView titleView;
    SPImageButton closeBtn;
    String title;
    String desc;
    String value;
    String hint;

    public static SPInputDialogTeen create() {
        return new SPInputDialogTeen();
    }


    /**
     * When null, the done button does nothing.
     */
    InputComplete inputComplete;

    public void setInputComplete(InputComplete inputComplete) {
        this.inputComplete = inputComplete;
    }

    public interface InputComplete {
        void onComplete(String value);
    }

    @Override
    public void setupView() {
        super.setupView();
        // Without a context no views can be built, so the fragment stays an empty backdrop.
        if (getContext() == null) {
            return;
        }
        if (getActivity() != null) {
            // Registers this fragment so that onVisibilityChanged runs whenever the soft keyboard
            // opens or closes.
            QMUIKeyboardHelper.setVisibilityEventListener(getActivity(), this);
        }
        view.setBackgroundColor(SPColor.getColorWithAlpha(0.6f, SPColor.black));
        container = new SPConstraintLayout(getContext());
        container.setRadius(10);
        // The empty listener makes the card clickable, so touches on the card are consumed by it
        // and don't reach the dimmed view behind.
        container.setOnClickListener(v -> {
        });
        container.setBackgroundColor(SPColor.background);

        closeBtn = new SPImageButton(getContext(), R.drawable.ic_close);
        closeBtn.setOnClickListener(v -> {
            hide();
        });
        titleView = new SPTextView(getContext(), SPSize.title, SPColor.text);
        titleView.setGravity(Gravity.START);
        titleView.setText(title != null ? title : "");

        phoneInput = new SPEditText(getContext(), SPSize.title, SPColor.text);
        phoneInput.setTextIsSelectable(true);
        phoneInput.setHint(hint != null ? hint : "");
        if (value != null) {
            phoneInput.setText(value);
        }
        // Each field listed here gets the same styling; only the one input is listed.
        SPEditText[] fields = {phoneInput};
        for (SPEditText field : fields) {
            field.setGravity(Gravity.CENTER);
            field.setSingleLine(true);
            field.setTextDirection(View.TEXT_DIRECTION_LTR);
            field.setHintTextColor(SPColor.text2);
            field.setInputType(InputType.TYPE_CLASS_TEXT);
            field.setBackgroundColor(SPColor.inputBackground);
            // This call replaces the text input class set above, so the keyboard offered is
            // numeric.
            field.setInputType(InputType.TYPE_CLASS_NUMBER);
            InputFilter[] FilterArray = new InputFilter[1];
            // A fifth character is rejected: typing into "1234" leaves it as "1234".
            FilterArray[0] = new InputFilter.LengthFilter(4);
            field.setFilters(FilterArray);
        }

        loginBtn = new SPButton(getContext(), SPSize.largeTitle, SPColor.white);
        loginBtn.setBackgroundColor(SPColor.primary);
        loginBtn.setText(R.string.done);
        loginBtn.setOnClickListener(v -> {
            if (inputComplete != null) {
                // The text is passed as typed with no length check, so it may be empty or shorter
                // than four characters.
                inputComplete.onComplete(phoneInput.getStringValue());
            }
        });

        container.addViews(titleView, closeBtn, phoneInput, loginBtn);

        // bottomInfo is created only when a description was set, and the same test below decides
        // what the done button is anchored under.
        if (desc != null) {
            bottomInfo = new SPTextView(getContext(), SPSize.smallBody, SPColor.text2);
            bottomInfo.setGravity(Gravity.CENTER);
            bottomInfo.setText(desc != null ? desc : "");
            container.addViews(bottomInfo);
        }
        view.addViews(container);


        // Anchors the card's bottom edge to the bottom of the full-screen view, with 30 of padding
        // under its contents.
        SPDPLayout.init(container).bottomToBottomOf(view).widthMatchParent().heightWrapContent().paddingBottom(30);
        // The title fills the space between the close button on the left and a 15 margin on the
        // right, and the close button is centred on the title's vertical axis.
        SPDPLayout.init(titleView).rightToRightOf(container, 15).topToTopOf(container, 15).leftToRightOf(closeBtn).widthMatchConstraint();
        SPDPLayout.init(closeBtn).size(44).centerY(titleView).leftToLeftOf(container);
        SPDPLayout.init(phoneInput).radius(10).widthMatchParent(container, 15).topToBottomOf(closeBtn, 10);

        if (desc != null) {
            SPDPLayout.init(bottomInfo).topToBottomOf(phoneInput, 15).centerX().widthWrapContent();
            // With a description, the button sits 30 below it; otherwise it sits 30 below the
            // input.
            SPDPLayout.init(loginBtn).radius(30).widthMatchParent(container, 40).topToBottomOf(bottomInfo, 30);
        } else {
            SPDPLayout.init(loginBtn).radius(30).widthMatchParent(container, 40).topToBottomOf(phoneInput, 30);
        }

        setupListeners();

    }

    public void setTitle(String text) {
        title = text;
    }

    public void setValue(String text) {
        value = text;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setDesc(String info) {
        desc = info;
    }


    public void setupListeners() {
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onShow() {
        super.onShow();
        // Posting defers the keyboard request until the view's message queue runs it, so it is
        // made after the current show work finishes.
        view.post(() -> QMUIKeyboardHelper.showKeyboard(phoneInput, true));
    }

    public SPInputDialogTeen show() {
        // If the top activity isn't an SPBaseActivity nothing is shown, but the instance is still
        // returned for chaining.
        Activity activity = ActivityUtils.getTopActivity();
        if (activity instanceof SPBaseActivity) {
            ((SPBaseActivity) activity).navigateTo(this);
        }
        return this;
    }

    public void hide() {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity instanceof SPBaseActivity) {
            ((SPBaseActivity) activity).navigateBack(1);
        }
        // The keyboard is hidden even when no navigation happened.
        QMUIKeyboardHelper.hideKeyboard(container);
    }

    @Override
    public boolean onVisibilityChanged(boolean keyboardVisible, int softKeyboardHeight) {
        // The card moves up by the keyboard height less the action bar height, converted from px
        // to dp. For example, a 900 px keyboard and a 168 px action bar move it up by px2dp(732)
        // over 100 ms.
        SPAnimate.init(container).moveVertically(-SPUtils.px2dp(softKeyboardHeight - BarUtils.getActionBarHeight())).run(100);
        return false;
    }
}
