/*
 * Shows a start screen that either asks the user to pick a language or offers WeChat login, which
 * is allowed only once the privacy terms are accepted. setupView builds both panels once, and
 * reloadView chooses which one is visible from whether the "lang" local value exists. Local
 * storage is the shared state: the two language buttons write "lang" and langBtn removes it, while
 * the checkbox writes or removes "read_privacy_8", which the login button and onShow read.
 * Lifecycle callbacks lead into onShow and onHide, which create and dismiss the privacy dialog
 * held in the dialog field.
 */
package com.lanlarex.tiyatir.fragment;

import android.app.Service;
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
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPLoginUtils;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.view.dialog.SPAlertDialog;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class SPLoginFragment extends SPBaseFragment {

    SPImageButton langBtn;
    SPConstraintLayout loginContainer;
    SPConstraintLayout langContainer;
    SPTextView chooseLang;
    SPTextView chooseLang1;
    SPButton zhBtn;
    SPButton ugBtn;

    SPImageView logoView;
    SPImageTextButton loginBtn;
    SPTextView privacyText;
    MaterialCheckBox checkBox;
    SPTextView privacyTextZh;

    SPImageView sloganImageView;

    /**
     * Non-null from readPrivacy until onHide, even after a button has hidden it, so onShow builds
     * no second dialog in that window.
     */
    SPAlertDialog dialog;

    @Override
    public void setupView() {
        super.setupView();
        SPUtils.darkStatusBar();

        langBtn = new SPImageButton(getContext(),R.drawable.ic_lang);
        // Clearing "lang" and calling reloadView switches back to the language panel in place,
        // without restarting the activity.
        langBtn.setOnClickListener(v -> {
            SPUtils.deleteLocalData("lang");
            reloadView();
        });

        loginContainer = new SPConstraintLayout(getContext());
        langContainer = new SPConstraintLayout(getContext());
        langContainer.setVisibility(View.GONE);

        chooseLang = new SPTextView(getContext(),8,SPColor.text);
        chooseLang.setText("تىل تاللاڭ");
        chooseLang.setGravity(Gravity.CENTER);

        chooseLang1 = new SPTextView(getContext(),8,SPColor.text);
        chooseLang1.setText("选择语言");
        chooseLang1.setGravity(Gravity.CENTER);

        zhBtn = new SPButton(getContext(),8,SPColor.white,SPColor.primary);
        zhBtn.setOnClickListener(v -> {
            // Stores 1 for this button (ugBtn stores 0), then finishes the top activity and starts
            // it again with its own intent so the whole activity is rebuilt after the value is
            // saved; reloadView alone would not run setupView again.
            SPUtils.setLocalData("lang", 1);
            Intent intent = ActivityUtils.getTopActivity().getIntent();
            ActivityUtils.getTopActivity().finish();
            startActivity(intent);
        });
        zhBtn.setText("简体中文");

        ugBtn = new SPButton(getContext(),8,SPColor.white,SPColor.primary);
        ugBtn.setOnClickListener(v -> {
            SPUtils.setLocalData("lang", 0);
            Intent intent = ActivityUtils.getTopActivity().getIntent();
            ActivityUtils.getTopActivity().finish();
            startActivity(intent);
        });
        ugBtn.setText("ئۇيغۇرچە");

        langContainer.addViews(chooseLang, chooseLang1, zhBtn, ugBtn);


        logoView = new SPImageView(getContext());
        logoView.setImageResource(R.drawable.logo_light);

        sloganImageView = new SPImageView(getContext());
        sloganImageView.setImageResource(R.drawable.ic_login_text);

        loginBtn = new SPImageTextButton(getContext(), R.drawable.ic_login_wechat, SPSize.title, SPColor.white);
        loginBtn.setBackgroundColor(SPColor.wechat);
        // The style is applied in a posted runnable, so it runs on a later pass of the UI thread's
        // queue rather than while the button is still being built.
        loginBtn.post(() -> loginBtn.setStyle(SPConstant.ImageButtonStyle.Right2));
        loginBtn.textView.setText(R.string.login_with_wechat);
        loginBtn.setOnClickListener(v -> {
            // Only the exact stored value 1 counts as accepted; a missing key or any other number
            // blocks login.
            if (SPUtils.getLocalDataAsInt("read_privacy_8") != 1) {
                // Privacy terms not accepted yet: shake the agreement and vibrate
                Animation shake = AnimationUtils.loadAnimation(getContext(),R.anim.shake);
                privacyTextZh.startAnimation(shake);
                checkBox.startAnimation(shake);
                // getActivity() must be non-null at this point, and the vibration lasts 100 ms.
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
                vibrator.vibrate(100L);
            } else {
                // The API object is created, registered and stored on the application object on
                // every accepted tap, before SPLoginUtils.wechatLogin runs.
                SPApplication.app().wechatApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID",
                        true);
                SPApplication.app().wechatApi.registerApp("YOUR_WECHAT_APP_ID");
                SPLoginUtils.wechatLogin();
            }
        });

        privacyText = new SPTextView(getContext(), 6, SPColor.text);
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
        // Checking stores 1 and unchecking removes the key, so the login button and onShow see the
        // change at once.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                SPUtils.setLocalData("read_privacy_8",1);
            }else{
                SPUtils.deleteLocalData("read_privacy_8");
            }
        });

        // The listener is attached first, so restoring the checked state here also fires it and
        // writes 1 again, which leaves the stored value as it was.
        if(SPUtils.getLocalDataAsInt("read_privacy_8") == 1){
            checkBox.setChecked(true);
        }

        // CheckBox.setButtonTintList is unavailable below API 21, so the compat helper applies the
        // same primary tint there.
        if (Build.VERSION.SDK_INT < 21) {
            CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(SPColor.primary));
        } else {
            checkBox.setButtonTintList(ColorStateList.valueOf(SPColor.primary));
        }

        loginContainer.addViews(loginBtn, privacyText, checkBox, privacyTextZh);

        view.addViews(logoView, loginContainer, langContainer, langBtn);

        SPDPLayout.init(langBtn).rtlOnly().size(44).rightToRightOf(view, 18).topToTopOf(
                view, SPUtils.getStatusBarHeight(getContext()) + 18);

        SPDPLayout.init(langContainer).widthMatchParent().bottomToBottomOf(view).heightWrapContent();
        // ugBtn is fixed 100 dp above the container bottom and zhBtn is chained to its left with a
        // 10 dp gap; both use match-constraint width so they share the row, and each label sits 50
        // dp above ugBtn, centered on its own button.
        SPDPLayout.init(ugBtn).rightToRightOf(langContainer, 15).height(40).radius(20).leftToRightOf(zhBtn,10)
                .widthMatchConstraint().bottomToBottomOf(langContainer, 100);
        SPDPLayout.init(zhBtn).leftToLeftOf(langContainer,12).rightToLeftOf(ugBtn,10)
                .widthMatchConstraint().centerY(ugBtn).height(40).radius(20);
        SPDPLayout.init(chooseLang).widthWrapContent().centerX(ugBtn).bottomToTopOf(ugBtn,50);
        SPDPLayout.init(chooseLang1).widthWrapContent().centerX(zhBtn).bottomToTopOf(ugBtn,50);



        // The top offset is a quarter of the screen height converted from pixels to dp, so a 2400
        // px screen gives 600 px before conversion; the height then follows the 291:135 ratio.
        SPDPLayout.init(logoView).topToTopOf(view, SPUtils.px2dp(SPUtils.getScreenPxHeight() / 4.0F))
                .widthMatchParent(view, 70).ratio("291:135").heightMatchConstraint();

        SPDPLayout.init(loginContainer).widthMatchParent().bottomToBottomOf(view).heightWrapContent();

        // The stack is built from the bottom up: privacyText sits 40 above the container bottom,
        // privacyTextZh 15 above it with the checkbox centered on it, and loginBtn 40 above
        // privacyTextZh; the container wraps its height around this stack.
        SPDPLayout.init(loginBtn).widthMatchParent(loginContainer, 44).bottomToTopOf(privacyTextZh, 40).height(50).
                radius(25);

        SPDPLayout.init(checkBox).rtlOnly().leftToLeftOf(loginContainer, 15).centerY(privacyTextZh)
                .size(44);

        SPDPLayout.init(privacyTextZh).rtlOnly().widthMatchConstraint().leftToRightOf(checkBox)
                .bottomToTopOf(privacyText, 15).heightWrapContent().rightToRightOf(loginContainer, 15);

        SPDPLayout.init(privacyText).widthWrapContent().centerX()
                .bottomToBottomOf(loginContainer, 40).heightWrapContent().padding(20, 0);

        // Runs last so that visibility matches the stored "lang" value once all the views exist.
        reloadView();
    }

    @Override
    public void onStart() {
        super.onStart();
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
            String langC = SPUtils.getLocalData("lang");
            int  readPrivacy = SPUtils.getLocalDataAsInt("read_privacy_8");
            // The dialog is offered only on first entry, when the terms have not been accepted and
            // no language has been stored yet.
            if (readPrivacy != 1 && langC == null) {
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
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Only whether "lang" is stored matters, not its value: when it is absent the language panel
     * shows and langBtn is hidden, and when it is present the login panel and langBtn show.
     */
    public void reloadView() {
        if(SPUtils.getLocalData("lang") == null){
            loginContainer.setVisibility(View.GONE);
            langContainer.setVisibility(View.VISIBLE);
            langBtn.setVisibility(View.GONE);
        }else {
            loginContainer.setVisibility(View.VISIBLE);
            langContainer.setVisibility(View.GONE);
            langBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both buttons only hide the dialog; nothing here records acceptance, so the checkbox stays
     * the only way on this screen to set it.
     */
    public void readPrivacy(Context context) {
        dialog = SPAlertDialog.create(context)
                .setConfirmButton(R.string.accept)
                .setCancelButton(R.string.decline)
                .setOnAction((dialog, atIndex) -> dialog.hide())
                .setContentView(SPUtils.getClickableHtml(SPUtils.getString(R.string.privacy_content_dialog)));

        dialog.contentView.setLinkTextColor(SPColor.primary);
        dialog.contentView.setAutoLinkMask(Linkify.WEB_URLS);
        dialog.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        // The text is set again after the auto-link mask and the movement method so that URL
        // linking and link taps apply to it.
        dialog.contentView.setText(SPUtils.getClickableHtml(SPUtils.getString(R.string.privacy_content_dialog)));

        // Showing is posted to the fragment's view, so it runs on the UI thread after the current
        // pass instead of inside the lifecycle callback.
        view.post(() -> dialog.show());
    }
}
