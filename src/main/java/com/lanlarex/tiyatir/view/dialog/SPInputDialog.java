/*
 * Shows a text-input panel as a fragment pushed onto the top SPBaseActivity's navigation and
 * popped on close. Callers set title, hint, initial value and an InputComplete callback before
 * show, because setupView reads them once while building the views. The done button passes the
 * field's text to the callback and closes the panel. Keyboard visibility events slide the panel up
 * by the keyboard height and back down when the keyboard hides.
 */
package com.lanlarex.tiyatir.view.dialog;

import android.app.Activity;
import android.text.Editable;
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

public class SPInputDialog extends SPBaseFragment implements QMUIKeyboardHelper.KeyboardVisibilityEventListener {
    SPConstraintLayout container;
    SPImageButton closeBtn;
    SPTextView titleView;
    SPEditText phoneInput;
    SPButton loginBtn;
    /**
     * Invoked with the entered text when done is pressed. While it is null, the done button does
     * nothing at all.
     */
    InputComplete inputComplete;
    String value;
    String title;
    String hint;

    public static SPInputDialog create() {
        return new SPInputDialog();
    }

    public void setInputComplete(InputComplete inputComplete) {
        this.inputComplete = inputComplete;
    }

    @Override
    public void setupView() {
        super.setupView();
        // Without a context no views can be built, so setup stops before registering listeners.
        if(getContext() == null) {
            return;
        }

        if(getActivity() != null) {
            // Registers this fragment for the activity's keyboard show/hide events, which drive
            // onVisibilityChanged.
            QMUIKeyboardHelper.setVisibilityEventListener(getActivity(), this);
        }
        // Dims the full-screen root to 60% black behind the panel.
        view.setBackgroundColor(SPColor.getColorWithAlpha(0.6f, SPColor.black));

        container = new SPConstraintLayout(getContext());
        container.setRadius(10);
        // The empty listener consumes taps on the panel so they are not passed on to the dimmed
        // root behind it.
        container.setOnClickListener(view -> {});
        container.setBackgroundColor(SPColor.background);

        closeBtn = new SPImageButton(getContext(), R.drawable.ic_close);
        closeBtn.setOnClickListener(view -> hide());

        titleView = new SPTextView(getContext(), SPSize.title, SPColor.text);
        titleView.setGravity(Gravity.START);

        // A null title or hint shows as empty text.
        titleView.setText(title != null ? title : "");

        phoneInput = new SPEditText(getContext(), SPSize.title, SPColor.text);
        phoneInput.setTextIsSelectable(true);
        phoneInput.setHint(hint != null ? hint : "");
        if(value != null) {
            phoneInput.setText(value);
        }

        // The shared input styling is applied through a loop over a one-element array.
        for(SPEditText edit : new SPEditText[]{phoneInput}) {
            edit.setGravity(Gravity.CENTER);
            edit.setSingleLine(true);
            // Left-to-right text direction is forced whatever the layout direction of the locale.
            edit.setTextDirection(View.TEXT_DIRECTION_LTR);

            edit.setHintTextColor(SPColor.text2);
            edit.setInputType(InputType.TYPE_CLASS_TEXT);
            edit.setBackgroundColor(SPColor.inputBackground);
        }

        loginBtn = new SPButton(getContext(), SPSize.largeTitle, SPColor.white);
        loginBtn.setBackgroundColor(SPColor.primary);
        loginBtn.setText(R.string.done);
        // The callback runs before hide, so it sees the text while the panel is still shown.
        loginBtn.setOnClickListener(view -> {
            if(inputComplete != null) {
                inputComplete.onComplete(this.phoneInput.getStringValue());
                hide();
            }

        });

        container.addViews(titleView, closeBtn, phoneInput, loginBtn);
        view.addViews(container);


        SPDPLayout.init(container)
                .bottomToBottomOf(view)
                .widthMatchParent()
                .heightWrapContent()
                .paddingBottom(30);

        // The title fills the space from the close button's right edge to 15 short of the
        // container's right edge.
        SPDPLayout.init(titleView)
                .rightToRightOf(container, 15)
                .topToTopOf(container, 15)
                .leftToRightOf(closeBtn)
                .widthMatchConstraint();

        SPDPLayout.init(closeBtn)
                .size(44)
                .centerY(titleView)
                .leftToLeftOf(container);

        // The input is anchored below the close button rather than the title. The close button is
        // vertically centred on the title, so both sit in one row.
        SPDPLayout.init(phoneInput)
                .radius(10)
                .widthMatchParent(container, 15)
                .topToBottomOf(closeBtn, 10);

        SPDPLayout.init(loginBtn)
                .radius(30)
                .widthMatchParent(container, 40)
                .topToBottomOf(phoneInput, 30);

        setupListeners();

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * Adds a text watcher whose three callbacks are all empty.
     */
    public void setupListeners() {

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onShow() {
        super.onShow();

        // Posting defers the keyboard request until the view has been attached and laid out, so
        // phoneInput can take focus.
        view.post(() -> {
            QMUIKeyboardHelper.showKeyboard(phoneInput, true);
        });
    }

    /**
     * Navigates only when the top activity is an SPBaseActivity. Otherwise nothing is shown, but
     * this is still returned.
     */
    public SPInputDialog show() {
        Activity activity = ActivityUtils.getTopActivity();
        if(activity instanceof SPBaseActivity) {
            ((SPBaseActivity)activity).navigateTo(this);
        }
        return this;
    }

    /**
     * Pops one navigation entry and then hides the keyboard using the container's window.
     */
    public void hide() {
        Activity activity = ActivityUtils.getTopActivity();
        if(activity instanceof SPBaseActivity) {
            ((SPBaseActivity)activity).navigateBack(1);
        }
        QMUIKeyboardHelper.hideKeyboard(container);
    }

    /**
     * A positive height moves the panel up by the keyboard height minus the action bar height,
     * converted to dp. With a 900 px keyboard, a 168 px bar and density 3, the panel moves up by
     * px2dp(732) = 244. A height of 0 moves it back to its place. Returns false.
     */
    @Override
    public boolean onVisibilityChanged(boolean visible, int height) {
        SPAnimate.init(container)
                .moveVertically(height > 0 ? -SPUtils.px2dp(height - BarUtils.getActionBarHeight()) : 0)
                .run(100);

        return false;
    }

    public interface InputComplete {
        void onComplete(String input);
    }
}
