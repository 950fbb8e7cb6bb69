/*
 * Fragment shown as a bottom panel over a dimmed backdrop that logs a user in with a phone number
 * and an SMS code, or binds that phone to the current account when bindMode is set. setupView
 * builds and lays out every view, then calls setupListeners. Those text watchers cap the input
 * length and enable the code and login buttons only at exact lengths: 11 characters for the phone
 * and 4 for the code. The code button posts to send-sms and, on success, starts a countdown driven
 * by the handler, which re-posts itself every second. The login button picks the bind or login
 * endpoint from bindMode; show and hide push and pop this fragment on the top SPBaseActivity, and
 * keyboard events slide the panel up.
 */
package com.lanlarex.tiyatir.view.dialog;

import android.app.Activity;
import android.os.Handler;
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
import com.lanlarex.tiyatir.base.SPImageView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.fragment.SPTabFragment;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPAnimate;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.model.SPUser;
import com.lanlarex.tiyatir.view.common.SPLoading;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;

import org.greenrobot.eventbus.EventBus;

// 短信验证码登录对话框，bindMode 时用于绑定手机号码
// [左上]标题
// [左下]提示信息
// [右]手机图标
// 手机号输入框
// [获取验证码按钮] 验证码输入框
public class SPPhoneLoginDialog extends SPBaseFragment implements QMUIKeyboardHelper.KeyboardVisibilityEventListener {
    SPImageView iconImageView;
    SPImageButton closeBtn;
    SPTextView titleView;
    SPTextView subTitleView;
    SPTextView phoneLabel;
    SPEditText phoneInput;
    SPTextView smsLabel;
    SPEditText smsInput;
    SPButton sendSmdBtn;
    SPButton loginBtn;
    SPConstraintLayout container;
    float height;
    /**
     * Seconds left in the resend countdown; set to 60 before each countdown starts and decremented
     * once per handler tick.
     */
    int totalTime = 60;
    /**
     * Read on each login click, so it only has to be set before the button is pressed; it chooses
     * bind-phone over login-with-phone2.
     */
    boolean bindMode;
    /**
     * Each what==1 message decrements totalTime, shows the remaining seconds on the disabled code
     * button and schedules the next tick one second later; at 0 the button gets its label back and
     * is enabled. Starting from 60, the first tick shows 59 at once, and the button is enabled
     * again about 59 seconds later.
     */
    Handler handler = new Handler(msg -> {
        if (msg.what == 1) {
            totalTime--;
            if (totalTime > 0) {
                sendSmdBtn.setText("" + totalTime);
                sendSmdBtn.setEnabled(false);
                sendSmdBtn.setBackgroundColor(SPColor.disable);
                this.handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                sendSmdBtn.setText(R.string.get_code);
                sendSmdBtn.setEnabled(true);
                sendSmdBtn.setBackgroundColor(SPColor.primary);
            }
        }
        // Returning true marks every message as handled by this callback.
        return true;
    });


    public static SPPhoneLoginDialog create() {
        return new SPPhoneLoginDialog();
    }

    @Override
    public void setupView() {
        super.setupView();
        // Without a context nothing is built and setupListeners is not reached, so the view fields
        // stay null.
        if (getContext() == null) {
            return;
        }
        if (getActivity() != null)
            QMUIKeyboardHelper.setVisibilityEventListener(getActivity(), this);
        view.setBackgroundColor(SPColor.getColorWithAlpha(0.6f, SPColor.black));
        container = new SPConstraintLayout(getContext());
        container.setRadius(10f);
        // The empty listener makes the panel clickable, so taps on it are consumed by the panel
        // itself.
        container.setOnClickListener(v -> {
        });


        container.setBackgroundColor(SPColor.background);

        iconImageView = new SPImageView(getContext());
        iconImageView.setImageResource(R.drawable.ic_phone_primary);

        closeBtn = new SPImageButton(getContext(), R.drawable.ic_close);
        closeBtn.setOnClickListener(v -> hide());

        titleView = new SPTextView(getContext(), SPSize.title, SPColor.text);
        titleView.setText(R.string.login_with_sms);

        subTitleView = new SPTextView(getContext(), SPSize.smallBody, SPColor.text2);
        subTitleView.setText(R.string.bind_wechat_alert);

        phoneLabel = new SPTextView(getContext(), SPSize.title, SPColor.primary);
        phoneLabel.setText(R.string.input_phone_number);

        phoneInput = new SPEditText(getContext(), SPSize.title, SPColor.text);
        phoneInput.setHint(R.string.input_phone_number);
        phoneInput.setTextIsSelectable(true);


        smsLabel = new SPTextView(getContext(), SPSize.title, SPColor.primary);
        smsLabel.setText(R.string.sms_code);

        smsInput = new SPEditText(getContext(), SPSize.title, SPColor.text);
        smsInput.setHint(R.string.input_sms_code);

        // Both fields get the same numeric, single-line, centered styling; the left-to-right
        // direction keeps the digits in order even in a right-to-left layout.
        for (SPEditText editText : new SPEditText[]{phoneInput, smsInput}) {
            editText.setGravity(Gravity.CENTER);
            editText.setSingleLine(true);
            editText.setTextDirection(View.TEXT_DIRECTION_LTR);
            editText.setHintTextColor(SPColor.text2);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setBackgroundColor(SPColor.inputBackground);
        }


        sendSmdBtn = new SPButton(getContext(), SPSize.title, SPColor.white);
        // Starts disabled; the phone watcher enables it only when exactly 11 characters are
        // present.
        sendSmdBtn.setEnabled(false);
        sendSmdBtn.setBackgroundColor(SPColor.disable);
        sendSmdBtn.setOnClickListener(v -> {
            SPLoading.getInstance(getContext()).show();
            // The length is checked again at click time because the countdown's last tick
            // re-enables the button whatever the field holds.
            if (phoneInput.getStringValue().length() != 11) {
                SPUtils.showError(R.string.check_phone_number);
                return;
            }
            SPApi.post(Boolean.class, "user@user.send-sms")
                    .addParam("phone", phoneInput.getStringValue())
                    .onOne(ret -> {
                        // A null result is ignored here; onComplete reports failures through
                        // res.rc and res.msg.
                        if (ret == null)
                            return;
                        if (ret) {
                            SPUtils.showSuccess(R.string.send_sms_success);
                            // Resetting to 60 and sending an immediate tick disables the button at
                            // once and starts the per-second countdown.
                            totalTime = 60;
                            handler.sendEmptyMessage(1);
                            smsInput.requestFocus();
                        }
                    })
                    .onComplete((res) -> {
                        // A negative rc shows the server's message, and the loading overlay is
                        // hidden whatever the result.
                        if (res.rc < 0) {
                            SPUtils.showError(res.msg);
                        }
                        SPLoading.getInstance(getContext()).hide();
                    });
        });
        sendSmdBtn.setText(R.string.get_code);


        loginBtn = new SPButton(getContext(), SPSize.largeTitle, SPColor.white);
        loginBtn.setBackgroundColor(SPColor.disable);
        loginBtn.setText(R.string.login);
        loginBtn.setOnClickListener(v -> {
            // Requires an 11-character phone and a 4-character code; otherwise an error is shown
            // before any loading overlay or request.
            if (phoneInput.getStringValue().length() != 11 || smsInput.getStringValue().length() != 4) {
                SPUtils.showError(R.string.check_phone_number_or_code);
                return;
            }
            SPLoading.getInstance(getContext()).show();
            if (bindMode) {
                SPApi.post(Boolean.class, "user@user.bind-phone")
                        .addParam("phone", phoneInput.getStringValue())
                        .addParam("code", smsInput.getStringValue())
                        .onOne(user -> {
                            // The dialog closes on any bind result; only true shows success and
                            // posts a BindPhone message on the default EventBus for its
                            // subscribers.
                            hide();
                            if (user) {
                                SPUtils.showSuccess(R.string.bind_phone_success);
                                EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.BindPhone));
                            }
                        })
                        .onComplete((res) -> {
                            if (res.rc < 0) {
                                SPUtils.showError(res.msg);
                            }
                            SPLoading.getInstance(getContext()).hide();
                        });
            } else {
                SPApi.post(SPUser.class, "user@user.login-with-phone2")
                        .addParam("phone", phoneInput.getStringValue())
                        .addParam("code", smsInput.getStringValue())
                        .onOne(user -> {
                            // Saves the user id, the user object and the app token under local
                            // keys, then sends the top SPBaseActivity to a new SPTabFragment.
                            hide();
                            SPUtils.setLocalData("user_id", user.id);
                            SPUtils.setLocalData("user", user);
                            SPUtils.setLocalData("app_token_2", user.app_token);
                            Activity activity = ActivityUtils.getTopActivity();
                            if (activity instanceof SPBaseActivity) {
                                ((SPBaseActivity) activity).redirectTo(new SPTabFragment());
                            }
                        })
                        .onComplete((res) -> {
                            if (res.rc < 0) {
                                SPUtils.showError(res.msg);
                            }
                            SPLoading.getInstance(getContext()).hide();
                        });
            }
        });


        container.addViews(titleView, closeBtn, subTitleView,
                iconImageView, phoneLabel, phoneInput,
                smsLabel, smsInput, sendSmdBtn, loginBtn);
        view.addViews(container);
        // The panel is pinned to the bottom of the backdrop at full width, and its height grows
        // with its content.
        SPDPLayout.init(container).bottomToBottomOf(view).widthMatchParent()
                .heightWrapContent().paddingBottom(30);
        // Header: icon at the top right, title and subtitle stacked to its left, and the close
        // button at the left edge, centered vertically on the title.
        SPDPLayout.init(iconImageView).size(40).rightToRightOf(container, 10)
                .topToTopOf(container, 15);
        SPDPLayout.init(titleView).rightToLeftOf(iconImageView, 10)
                .topToTopOf(container, 15);
        SPDPLayout.init(subTitleView).rightToLeftOf(iconImageView, 10)
                .topToBottomOf(titleView);
        SPDPLayout.init(closeBtn).size(44).centerY(titleView).leftToLeftOf(container);

        SPDPLayout.init(phoneLabel).topToBottomOf(subTitleView, 20)
                .widthMatchParent(container, 15);

        SPDPLayout.init(phoneInput).radius(10)
                .widthMatchParent(container, 15).topToBottomOf(phoneLabel, 15);


        SPDPLayout.init(smsLabel).topToBottomOf(phoneInput, 20)
                .widthMatchParent(container, 15);

        // The code field fills the space between the 100-wide send button on the left and the
        // right margin; the button is centered vertically on the field.
        SPDPLayout.init(smsInput).radius(10)
                .topToBottomOf(smsLabel, 15)
                .rightToRightOf(container, 15)
                .widthMatchConstraint()
                .leftToRightOf(sendSmdBtn, 8);
        SPDPLayout.init(sendSmdBtn).radius(10)
                .leftToLeftOf(container, 15).width(100)
                .centerY(smsInput);

        // The login button is placed 30 below the send button, so the code row sets its position.
        SPDPLayout.init(loginBtn).radius(30)
                .widthMatchParent(container, 40)
                .topToBottomOf(sendSmdBtn, 30);

        // Listeners are attached only after every view exists, because the watchers touch both
        // buttons.
        setupListeners();

    }

    /**
     * Returns this for chaining, e.g. create().setBindMode(true).show().
     */
    public SPPhoneLoginDialog setBindMode(boolean bindMode) {
        this.bindMode = bindMode;
        return this;
    }

    public void setupListeners() {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is enabled only at exactly 11 characters; 10 or 12 disables it.
                if (phoneInput.getText() != null && phoneInput.getText().length() == 11) {
                    sendSmdBtn.setEnabled(true);
                    sendSmdBtn.setBackgroundColor(SPColor.primary);
                } else {
                    sendSmdBtn.setEnabled(false);
                    sendSmdBtn.setBackgroundColor(SPColor.disable);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cuts longer input, such as a paste, to 11 characters and puts the cursor at the
                // end; setText re-enters this watcher, but that pass sees length 11 and stops.
                if (s.length() > 11) {
                    phoneInput.setText(s.subSequence(0, 11));
                    phoneInput.setSelection(11);
                }
            }
        });

        smsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The login button is enabled only at exactly 4 characters.
                if (smsInput.getText() != null && smsInput.getText().length() == 4) {
                    loginBtn.setEnabled(true);
                    loginBtn.setBackgroundColor(SPColor.primary);
                } else {
                    loginBtn.setEnabled(false);
                    loginBtn.setBackgroundColor(SPColor.disable);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cuts longer input to 4 characters in the same way; the nested call sees length 4
                // and stops.
                if (s.length() > 4) {
                    smsInput.setText(s.subSequence(0, 4));
                    smsInput.setSelection(4);
                }
            }
        });
    }

    @Override
    public void onShow() {
        super.onShow();
        // Posted so the keyboard request for phoneInput runs after the view is attached.
        view.post(() -> QMUIKeyboardHelper.showKeyboard(phoneInput, true));

    }

    /**
     * If the top activity is not an SPBaseActivity, nothing is shown.
     */
    public SPPhoneLoginDialog show() {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity instanceof SPBaseActivity) {
            ((SPBaseActivity) activity).navigateTo(this);
        }
        return this;
    }

    /**
     * Steps the top SPBaseActivity back once, undoing the navigateTo done in show.
     */
    public void hide() {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity instanceof SPBaseActivity) {
            ((SPBaseActivity) activity).navigateBack(1);
        }
    }

    @Override
    public boolean onVisibilityChanged(boolean visible, int height) {

        // Shifts the panel up by the keyboard height less the action bar height, converted from px
        // to dp, in a 100 ms animation.
        SPAnimate.init(container).moveVertically(-SPUtils.px2dp(height - BarUtils.getActionBarHeight()))
                .run(100);

        return false;
    }


}
