/*
 * Sign-in screen with two panels chosen by the stored "lang" value. With no language saved, it
 * shows a language picker. Picking a language stores it and restarts the top activity. Otherwise
 * it shows WeChat and phone login buttons. Both login buttons require the "read_privacy_8" flag to
 * equal 1; the checkbox, the language buttons and the privacy dialog read or write that flag.
 * While neither a language nor privacy acceptance is stored, onShow opens a privacy dialog, and
 * onHide dismisses it. A server flag can hide the WeChat button.
 */
package com.lanlarex.tiyatir.fragment.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Vibrator;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.widget.CompoundButtonCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPButton;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPImageTextButton;
import com.lanlarex.tiyatir.base.SPImageView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.general.SPApplication;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPLoginUtils;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.view.dialog.SPAlertDialog;
import com.lanlarex.tiyatir.view.dialog.SPPhoneLoginDialog;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class SPLoginFragment extends SPBaseFragment {
    SPConstraintLayout loginContainer;
    SPConstraintLayout langContainer;

    SPImageView logoView;
    SPTextView warningText;
    SPImageTextButton loginBtn;
    SPImageTextButton phoneLoginBtn;
    SPTextView privacyText;
    SPTextView privacyTextZh;

    SPButton zhBtn;
    SPButton ugBtn;
    SPTextView chooseLang1;
    SPTextView chooseLang;
    SPImageButton langBtn;

    MaterialCheckBox checkBox;
    /**
     * Privacy dialog currently created, or null. onShow uses it to avoid building a second one,
     * and onHide clears it.
     */
    SPAlertDialog dialog;

    @Override
    public void setupView() {
        super.setupView();
        SPUtils.darkStatusBar();
        langBtn = new SPImageButton(getContext(), R.drawable.ic_lang);
        // Clearing the language sends the screen back to the picker panel.
        langBtn.setOnClickListener(view -> {
            SPUtils.deleteLocalData("lang");
            reloadView();
        });

        warningText = new SPTextView(getContext(), 8, SPColor.text2);
        warningText.setText(R.string.login_warning);
        warningText.setGravity(Gravity.CENTER);

        loginContainer = new SPConstraintLayout(getContext());
        langContainer = new SPConstraintLayout(getContext());
        langContainer.setVisibility(View.GONE);

        chooseLang = new SPTextView(getContext(), 8, SPColor.text);
        chooseLang.setText("تىل تاللاڭ");
        chooseLang.setGravity(Gravity.CENTER);

        chooseLang1 = new SPTextView(getContext(), 8, SPColor.text);
        chooseLang1.setText("选择语言");
        chooseLang1.setGravity(Gravity.CENTER);

        zhBtn = new SPButton(getContext(), 8, SPColor.white, SPColor.primary);
        // Stores language 1, then restarts the current top activity with its own intent so the new
        // language takes effect. This choice clears privacy acceptance.
        zhBtn.setOnClickListener(view -> {
            SPUtils.setLocalData("lang", 1);
            Intent intent = ActivityUtils.getTopActivity().getIntent();
            ActivityUtils.getTopActivity().finish();
            startActivity(intent);
            SPUtils.deleteLocalData("read_privacy_8");
        });
        zhBtn.setText("简体中文");

        ugBtn = new SPButton(getContext(), 8, SPColor.white, SPColor.primary);
        // Stores language 0 and restarts the top activity the same way. This choice also marks
        // privacy as accepted by storing "1".
        ugBtn.setOnClickListener(view -> {
            SPUtils.setLocalData("lang", 0);
            Intent intent = ActivityUtils.getTopActivity().getIntent();
            ActivityUtils.getTopActivity().finish();
            startActivity(intent);
            SPUtils.setLocalData("read_privacy_8", "1");
        });
        ugBtn.setText("ئۇيغۇرچە");


        langContainer.addViews(chooseLang, chooseLang1, zhBtn, ugBtn);

        logoView = new SPImageView(getContext());
        logoView.setImageResource(R.drawable.logo_light);

        loginBtn = new SPImageTextButton(getContext(), R.drawable.ic_login_wechat, SPSize.title, SPColor.white);
        loginBtn.setBackgroundColor(SPColor.wechat);
        loginBtn.showRipple();

        // The style is applied from the button's message queue instead of immediately during
        // setup.
        loginBtn.post(()->{
            loginBtn.setStyle(SPConstant.ImageButtonStyle.Right2);
        });
        loginBtn.textView.setText(R.string.login_with_wechat);
        loginBtn.setOnClickListener(view -> {
            // Without privacy acceptance the login does not start. Instead the Chinese privacy
            // text and the checkbox shake, and the phone vibrates for 100 ms.
            if (SPUtils.getLocalDataAsInt("read_privacy_8") != 1) {
                Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                privacyTextZh.startAnimation(shake);
                checkBox.startAnimation(shake);
                Vibrator vibrator =(Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(100);
            }
            else {
                // The WeChat API object is created and registered on the application singleton
                // before SPLoginUtils starts the "login" flow.
                SPApplication.app().wechatApi = WXAPIFactory.createWXAPI(getContext(), "WECHAT_APP_ID", true);
                SPApplication.app().wechatApi.registerApp("WECHAT_APP_ID");
                SPLoginUtils.wechatLogin("login");
            }
        });

        phoneLoginBtn = new SPImageTextButton(getContext(), R.drawable.ic_phone, SPSize.title, SPColor.text2);
        phoneLoginBtn.showRipple();
        phoneLoginBtn.setBackgroundColor(SPColor.tagBackground2);
        phoneLoginBtn.setOnClickListener(view -> {
            // Same privacy gate as the WeChat button. Once accepted, a phone login dialog opens.
            if (SPUtils.getLocalDataAsInt("read_privacy_8") != 1) {
                Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                privacyTextZh.startAnimation(shake);
                checkBox.startAnimation(shake);
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(100);
            } else {
                SPPhoneLoginDialog.create().show();
            }
        });

        privacyText = new SPTextView(getContext(), 6, SPColor.text);
        // Links come from the HTML markup via getClickableHtml and from bare web addresses via the
        // auto-link mask. LinkMovementMethod makes them tappable.
        privacyText.setText(SPUtils.getClickableHtml(SPUtils.getString(R.string.privacy_content)));
        privacyText.setLinkTextColor(SPColor.primary);
        privacyText.setAutoLinkMask(Linkify.WEB_URLS);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setGravity(Gravity.CENTER);

        privacyTextZh = new SPTextView(getContext(), 6, SPColor.text);
        privacyTextZh.setText(SPUtils.getClickableHtml(SPUtils.getString(R.string.privacy_content_zh)));
        privacyTextZh.setLinkTextColor(SPColor.primary);
        privacyTextZh.setAutoLinkMask(Linkify.WEB_URLS);
        privacyTextZh.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTextZh.setGravity(Gravity.CENTER);

        checkBox = new MaterialCheckBox(getContext());
        // Ticking stores 1 and unticking deletes the flag, so the box and stored acceptance stay
        // in step.
        checkBox.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                SPUtils.setLocalData("read_privacy_8", 1);
            }
            else {
                SPUtils.deleteLocalData("read_privacy_8");
            }
        });
        // This runs after the listener is attached, so restoring the tick also rewrites the flag
        // as 1.
        if (SPUtils.getLocalDataAsInt("read_privacy_8") == 1) {
            checkBox.setChecked(true);
        }

        // setButtonTintList on the view exists only from API 21, so older versions use the compat
        // helper.
        if (Build.VERSION.SDK_INT < 21)
            CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(SPColor.primary));
        else
            checkBox.setButtonTintList(ColorStateList.valueOf(SPColor.primary));

        loginContainer.addViews(loginBtn, phoneLoginBtn, privacyText, checkBox, privacyTextZh);
        view.addViews(logoView, warningText, loginContainer, langContainer, langBtn);

        // The language button sits 18 from the top-right corner, pushed below the status bar by
        // its height.
        SPDPLayout.init(langBtn)
                .rtlOnly()
                .size(44)
                .rightToRightOf(view, 18)
                .topToTopOf(view, 18+ SPUtils.getStatusBarHeight(getContext()));


        SPDPLayout.init(langContainer)
                .widthMatchParent()
                .bottomToBottomOf(view)
                .heightWrapContent();
        // The two language buttons share the row 100 above the container bottom with a 10 gap.
        // Each label sits 50 above the Uyghur button, centred over its own button.
        SPDPLayout.init(ugBtn)
                .rightToRightOf(langContainer, 15)
                .height(40)
                .radius(20)
                .leftToRightOf(zhBtn, 10)
                .widthMatchConstraint()
                .bottomToBottomOf(langContainer, 100);
        SPDPLayout.init(zhBtn)
                .leftToLeftOf(langContainer, 12)
                .rightToLeftOf(ugBtn, 10)
                .widthMatchConstraint()
                .centerY(ugBtn)
                .height(40)
                .radius(20);
        SPDPLayout.init(chooseLang)
                .widthWrapContent()
                .centerX(ugBtn)
                .bottomToTopOf(ugBtn, 50)
        ;
        SPDPLayout.init(chooseLang1)
                .widthWrapContent()
                .centerX(zhBtn)
                .bottomToTopOf(ugBtn, 50)
        ;

        SPDPLayout.init(warningText)
                .widthMatchParent(view, 15)
                .bottomToTopOf(loginContainer, 15);

        // The logo's top is a quarter of the screen height down. Its width is the parent minus 70
        // on each side, and its height follows the 291:135 ratio.
        SPDPLayout.init(logoView)
                .topToTopOf(view, SPUtils.px2dp(SPUtils.getScreenPxHeight()/4.0F))
                .widthMatchParent(view, 70)
                .ratio("291:135")
                .heightMatchConstraint();

        SPDPLayout.init(loginContainer)
                .widthMatchParent()
                .bottomToBottomOf(view)
                .heightWrapContent();
        // The login stack is laid out upward from the container bottom: the English privacy text
        // is 40 above it, the checkbox row with the Chinese text is 15 higher, the phone button is
        // 40 higher, and the WeChat button is 20 above that.
        SPDPLayout.init(loginBtn)
                .widthMatchParent(loginContainer, 44)
                .bottomToTopOf(phoneLoginBtn, 20)
                .height(50)
                .radius(25);
        SPDPLayout.init(phoneLoginBtn)
                .padding(3)
                .bottomToTopOf(privacyTextZh, 40)
                .size(44)
                .radius(22)
                .centerX();
        SPDPLayout.init(checkBox)
                .rtlOnly()
                .leftToLeftOf(loginContainer, 15)
                .centerY(privacyTextZh)
                .size(44);

        SPDPLayout.init(privacyTextZh)
                .rtlOnly()
                .widthMatchConstraint()
                .leftToRightOf(checkBox)
                .bottomToTopOf(privacyText, 15)
                .heightWrapContent()
                .rightToRightOf(loginContainer, 15);

        SPDPLayout.init(privacyText)
                .widthWrapContent()
                .centerX()
                .bottomToBottomOf(loginContainer, 40)
                .heightWrapContent()
                .padding(20, 0);

        // reloadView runs after all views exist because it toggles the two panels and the language
        // button.
        reloadView();
        loadData();
    }

    @Override
    public void loadData() {
        // If the server reports WeChat login disabled, the WeChat button becomes INVISIBLE rather
        // than GONE. Its space is kept, so the container's wrapped height and the warning text
        // above it do not move. The phone button takes the primary colours.
        SPApi.post(Boolean.class, "web@web.enable-wechat-login")
                .onOne(enable -> {
                    if (!enable) {
                        loginBtn.setVisibility(View.INVISIBLE);
                        phoneLoginBtn.setBackgroundColor(SPColor.primary);
                        phoneLoginBtn.textView.setTextColor(SPColor.white);
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart and onResume both call onShow, so it can run twice in a row. The null check on
        // dialog keeps that from creating a second privacy dialog.
        onShow();
    }

    @Override
    public void onResume() {
        super.onResume();
        onShow();
    }

    @Override
    public void onShow() {
        super.onShow();
        if (dialog == null) {
            String lang = SPUtils.getLocalData("lang");
            // The dialog is offered only while privacy is unaccepted and no language is stored,
            // which is when the picker panel is showing.
            if (SPUtils.getLocalDataAsInt("read_privacy_8") != 1 && lang == null) {
                readPrivacy(getContext());
            }
        }
        SPUtils.darkStatusBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        onHide();
    }

    @Override
    public void onHide() {
        super.onHide();
        // Dismissing and clearing the reference on pause lets the next onShow create a new dialog
        // if acceptance is still missing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * A stored language shows the login panel and the language button. Without one, only the
     * picker is visible.
     */
    public void reloadView() {
        String lang = SPUtils.getLocalData("lang");
        if (lang == null) {
            loginContainer.setVisibility(View.GONE);
            langContainer.setVisibility(View.VISIBLE);
            langBtn.setVisibility(View.GONE);
        }
        else {
            loginContainer.setVisibility(View.VISIBLE);
            langContainer.setVisibility(View.GONE);
            langBtn.setVisibility(View.VISIBLE);
        }
    }

    public void readPrivacy(Context context) {
        dialog = SPAlertDialog
                .create(context)
                .setConfirmButton(R.string.accept)
                .setCancelButton(R.string.decline)
                .setOnAction((SPAlertDialog dialog, int action) -> {
                    // Both buttons only hide the dialog. The field still holds it, so onShow will
                    // not create another until onHide clears it.
                    dialog.hide();
                })
                .setContentView(SPUtils.getClickableHtml(SPUtils.getString(R.string.privacy_content_dialog)))
        ;
        dialog.contentView.setLinkTextColor(SPColor.primary);
        dialog.contentView.setAutoLinkMask(Linkify.WEB_URLS);
        dialog.contentView.setMovementMethod(LinkMovementMethod.getInstance());

        // The text is set again after the auto-link mask, because the mask only affects text set
        // after it. This is what makes bare web addresses linkify.
        dialog.contentView.setText(SPUtils.getClickableHtml(SPUtils.getString(R.string.privacy_content_dialog)));
        // Showing is posted to the fragment's root view so it runs on a later pass of the UI
        // thread rather than inside the current lifecycle call.
        this.view.post(() -> {
            dialog.show();
        });
    }
}
