/*
 * Shows a gift notice with an image, a title, a description, a claim button and a close button.
 * Claiming hides the dialog, shows a success toast and stores 1 under localKey. Closing is ignored
 * while isActivated() returns true. Views are stacked image, title, description, button inside a
 * container that wraps its height.
 */
package com.lanlarex.tiyatir.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPButton;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPImageView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;

import es.dmoral.toasty.Toasty;

public class SPGiftDialog extends SPBaseDialog {

    SPImageView backgroundView;
    SPButton receiveGift;
    SPTextView alertTitle;
    SPTextView alertContent;
    SPImageButton closeBtn;
    /**
     * Local storage key that receives the value 1 once the gift button is pressed.
     */
    public static final String localKey = "new_user_flag11";

    public SPGiftDialog(Context context) {
        super(context);
    }

    @Override
    public void setup() {
        super.setup();
        closeBtn = new SPImageButton(getContext(), R.drawable.ic_close);
        closeBtn.setOnClickListener(v -> {
            // Taps on close are dropped while isActivated() is true, so the dialog stays open in
            // that state.
            if(isActivated()) {
                return;
            }
            hide();
        });
        backgroundView = new SPImageView(getContext());
        backgroundView.setImageResource(R.drawable.ic_gift_noti);
        receiveGift = new SPButton(getContext(), SPSize.title, SPColor.white);
        receiveGift.setBackgroundColor(SPColor.wechat);
        receiveGift.setText(R.string.new_user_gift_btn);
        receiveGift.setOnClickListener(v -> {
            hide();
            Toasty.success(getContext(), R.string.congratulation_vip_ok, Toast.LENGTH_LONG).show();
            // The flag is written only on claiming. Closing through the close button leaves it
            // unset.
            SPUtils.setLocalData(localKey, 1);
        });

        alertTitle = new SPTextView(getContext(), 12, SPColor.primary);
        alertTitle.setText(R.string.congratulation_vip);
        alertTitle.setGravity(Gravity.CENTER);

        alertContent = new SPTextView(getContext(), SPSize.body, SPColor.text);
        alertContent.setLineHeight(SPUtils.dp2px(20));
        alertContent.setText(R.string.new_user_gift_desc);
        alertContent.setGravity(Gravity.CENTER);

        container.addViews(backgroundView, receiveGift, closeBtn, alertTitle, alertContent);

        // The container wraps its height, and paddingBottom leaves a 20 gap under the button, the
        // lowest child.
        SPDPLayout.init(container)
                .radius(6)
                .widthMatchParent(view, 38)
                .heightWrapContent()
                .centerY()
                .paddingBottom(20);

        // The 1.614:1 ratio derives height from width, so an image 323 wide is about 200 tall (323
        // / 1.614 ≈ 200.1).
        SPDPLayout.init(backgroundView)
                .widthMatchParent(container, 50)
                .topToTopOf(container, 15)
                .ratio("1.614:1")
                .heightMatchConstraint();

        // The button hangs 20 below the description, which sits 20 below the title, which sits
        // under the image.
        SPDPLayout.init(receiveGift)
                .radius(25)
                .height(50)
                .widthMatchParent(container, 20)
                .topToBottomOf(alertContent, 20)
                .padding(0, 4);

        SPDPLayout.init(closeBtn)
                .size(40)
                .rtlOnly()
                .leftToLeftOf(container, 5)
                .topToTopOf(container, 5);

        SPDPLayout.init(alertTitle)
                .centerX(container, 15)
                .padding(10, 0)
                .topToBottomOf(backgroundView);

        SPDPLayout.init(alertContent)
                .widthMatchParent(container, 20)
                .topToBottomOf(alertTitle, 20);
    }

    /**
     * Runs the base hide and then dismiss, so the dialog is dismissed as well as hidden.
     */
    @Override
    public void hide() {
        super.hide();
        dismiss();
    }
}
