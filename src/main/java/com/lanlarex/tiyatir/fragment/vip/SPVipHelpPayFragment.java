/*
 * Builds a screen with a numeric field for the friend's user id and a purchase button. A tap with
 * a non-empty id starts an SPVipUtil flow that carries the id as text.
 */
package com.lanlarex.tiyatir.fragment.vip;

import android.text.InputType;
import android.view.Gravity;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPButton;
import com.lanlarex.tiyatir.base.SPEditText;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPVipUtil;

/**
 * Buying VIP for a friend: the friend's user id, then the VIP sheet and payment of SPVipUtil with
 * that id.
 */
public class SPVipHelpPayFragment extends SPBaseFragment {
    SPEditText idInput;
    SPButton payBtn;

    @Override
    public void setupView() {
        super.setupView();
        // Without a context the views cannot be built, so the rest of the UI is skipped.
        if (getContext() == null) return;
        view.setBackgroundColor(SPColor.background);
        addTopBar(R.string.buy_for_friend);

        idInput = new SPEditText(getContext(), SPSize.title, SPColor.text);
        idInput.setHint(R.string.friend_id);
        idInput.setHintTextColor(SPColor.text2);
        idInput.setGravity(Gravity.CENTER);
        idInput.setSingleLine(true);
        // Number-only keyboard, but the id stays a string and is passed on without parsing.
        idInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        idInput.setBackgroundColor(SPColor.inputBackground);

        payBtn = new SPButton(getContext(), R.string.purchase_vip, SPSize.largeTitle, SPColor.white, SPColor.primary);
        payBtn.setOnClickListener(v -> {
            // An empty field does nothing, so the sheet never opens without an id.
            if (idInput.getStringValue().isEmpty()) return;
            // A new SPVipUtil is made on every tap, so each tap's id goes to its own instance.
            SPVipUtil util = SPVipUtil.create(getContext());
            util.friendId = idInput.getStringValue();
            util.showVipRule(R.string.buy_for_friend);
        });

        view.addViews(idInput, payBtn);
        // The field sits 30 below the top bar and the button 30 below the field, so they stack in
        // that order.
        SPDPLayout.init(idInput).radius(10).height(50).widthMatchParent(view, 15).topToBottomOf(topBar, 30);
        SPDPLayout.init(payBtn).radius(25).height(50).widthMatchParent(view, 40).topToBottomOf(idInput, 30);
    }
}
