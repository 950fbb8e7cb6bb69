/*
 * Promotional dialog with an icon, headline, description, action button and close button on
 * SPBaseDialog's popup. setBindType swaps the icon and texts between a phone variant and an
 * alternate one. The action button hides the dialog and navigates to a web fragment. hide()
 * dismisses at once and stores a flag under the key matching the current bind type.
 */
package com.lanlarex.tiyatir.view.dialog;

import android.content.Context;
import android.view.Gravity;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPButton;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPImageView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.fragment.common.SPWebViewFragment;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;

public class SPBindDialog extends SPBaseDialog {
    /**
     * Local storage keys that hide() sets to 1, one for each of the two bind type values it
     * checks.
     */
    public static final String phoneBindKey = "phone_bind_key1";
    public static final String wechatBindKey = "wechat_bind_key1";
    SPImageView backgroundView;
    SPButton bindButton;
    SPTextView bindPromotion, bindInfo;
    SPImageButton closeBtn;
    String bindType;

    public SPBindDialog(Context context) {
        super(context);
    }

    @Override
    public void setup() {
        super.setup();

        this.closeBtn = new SPImageButton(getContext(), R.drawable.ic_close);
        this.closeBtn.setOnClickListener(v -> {
            // A close tap is ignored while this view is activated, but taps on the mask still
            // reach hide() through SPBaseDialog.
            if (SPBindDialog.this.isActivated()) {
                return;
            }

            hide();
        });

        this.backgroundView = new SPImageView(getContext());
        this.backgroundView.setImageResource(R.drawable.ic_phone);

        this.bindButton = new SPButton(getContext(), SPSize.title, SPColor.white);
        this.bindButton.setBackgroundColor(SPColor.wechat);
        this.bindButton.setText(R.string.new_user_gift_btn);
        this.bindButton.setOnClickListener(v -> {
            // hide() runs before navigation, so the bind flag is stored first.
            this.hide();

            SPWebViewFragment fragment = new SPWebViewFragment();
            fragment.setParam("url", "https://www.app.example/applications/web/assets/h5/checkin/");
            SPUtils.navigate(fragment);
        });

        this.bindPromotion = new SPTextView(getContext(), 12f, SPColor.primary);
        this.bindPromotion.setText(R.string.congratulation_vip);
        this.bindPromotion.setGravity(Gravity.CENTER);

        this.bindInfo = new SPTextView(getContext(), SPSize.body, SPColor.text);
        this.bindInfo.setLineHeight(SPUtils.dp2px(20f));
        this.bindInfo.setText(R.string.new_user_gift_desc);
        this.bindInfo.setGravity(Gravity.CENTER);

        container.addViews(
                this.backgroundView,
                this.bindButton,
                this.closeBtn,
                this.bindPromotion,
                this.bindInfo);

        SPDPLayout.init(container)
                .radius(6f)
                .widthMatchParent(view, 38f)
                .heightWrapContent()
                .centerY()
                .paddingBottom(20f);

        SPDPLayout.init(this.backgroundView)
                .size(80f)
                .centerX(container)
                .topToTopOf(container, 15f);

        // The button sits 20 below bindInfo, which hangs below bindPromotion and the icon, so the
        // wrapped container height follows this vertical chain down to the 20 bottom padding.
        SPDPLayout.init(bindButton)
                .radius(25f)
                .height(50f)
                .widthMatchParent(container, 20f)
                .topToBottomOf(bindInfo, 20)
                .padding(0, 4);

        SPDPLayout.init(this.closeBtn)
                .size(40f)
                .rtlOnly()
                .leftToLeftOf(container, 5f)
                .topToTopOf(container, 5f);

        SPDPLayout.init(bindPromotion)
                .centerX(container, 15f)
                .padding(10, 0)
                .topToBottomOf(backgroundView, 15);

        SPDPLayout.init(bindInfo)
                .widthMatchParent(container, 20f)
                .topToBottomOf(this.bindPromotion, 20);
    }

    /**
     * A null type throws at type.equals. Any value other than "phone" shows the alternate texts,
     * but hide() stores a flag only for the two exact values it compares, so other strings store
     * nothing.
     */
    public SPBindDialog setBindType(String type) {
        bindType = type;

        if (type.equals("phone")) {
            this.backgroundView.setImageResource(R.drawable.ic_phone_primary);
            bindButton.setText(R.string.bind_phone);
            bindPromotion.setText(R.string.bind_phone_promo);
            bindInfo.setText(R.string.bind_phone_info);
        } else {
            this.backgroundView.setImageResource(R.drawable.ic_wechat_origin);
            bindButton.setText(R.string.bind_wechat);
            bindPromotion.setText(R.string.bind_wechat_promo);
            bindInfo.setText(R.string.bind_wechat_info);
        }

        return this;
    }

    @Override
    public void hide() {
        // super.hide() is empty, and dismiss() closes the window at once with no fade, including
        // when the mask is tapped.
        super.hide();

        this.dismiss();

        // bindType stays null when the dialog is shown without setBindType
        if ("phone".equals(bindType)) {
            SPUtils.setLocalData(phoneBindKey, 1);
        } else if ("wechat".equals(bindType)) {
            SPUtils.setLocalData(wechatBindKey, 1);
        }
    }
}
