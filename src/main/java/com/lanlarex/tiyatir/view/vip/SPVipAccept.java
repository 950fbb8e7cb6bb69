/*
 * Builds a consent row with a check box, a title and a tappable subtitle. Checking or unchecking
 * reports "vip_accept" or "vip_not_accept" to the item's listener through onChildAction, each time
 * with a new empty SPBaseModel. Tapping the subtitle opens a web page in a dialog 600 high whose
 * action hides it. In right-to-left layouts the box starts checked and the row is mirrored, with
 * the subtitle instead of the title as the centred anchor.
 */
package com.lanlarex.tiyatir.view.vip;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseItem;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPBaseModel;
import com.lanlarex.tiyatir.view.common.SPWebView;
import com.lanlarex.tiyatir.view.dialog.SPCommonDialog;

public class SPVipAccept  extends SPBaseItem<SPBaseModel> {

    public MaterialCheckBox checkBox;
    public SPTextView titleView;
    public SPTextView subTitleView;

    public SPVipAccept(@NonNull Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();

        addContainer();

        checkBox = new MaterialCheckBox(getContext());

        // Attached before the right-to-left setChecked(true) below, so that call fires this
        // listener too.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(listener != null){
                if(isChecked){
                    listener.onChildAction("vip_accept",new SPBaseModel());
                } else {
                    listener.onChildAction("vip_not_accept",new SPBaseModel());
                }

            }
        });

        // With a listener set, it gets "vip_accept" here and again from the change listener when
        // setChecked flips the box; with none set, neither path reports anything.
        if(SPUtils.rtl()){
            if(listener != null){
                listener.onChildAction("vip_accept",new SPBaseModel());
            }
            checkBox.setChecked(true);
        }

        // setButtonTintList exists on CompoundButton from API 21 (Lollipop); older versions apply
        // the same primary-colour tint through CompoundButtonCompat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(SPColor.primary));
        } else {
            checkBox.setButtonTintList(ColorStateList.valueOf(SPColor.primary));
        }

        subTitleView = new SPTextView(getContext(), SPSize.body, SPColor.primary);
        subTitleView.setText(R.string.no_auto_pay_2);

        subTitleView.setOnClickListener(v -> {
            // A new web view and dialog are built on every tap of the subtitle.
            SPWebView webView = new SPWebView(getContext());
            webView.loadUrl("https://www.videoportal.example/blog/post?id=18&lang=zh");
            SPCommonDialog dialog = SPCommonDialog.Builder.of(getContext())
                    .setContent(webView)
                    .setContentHeight(600)
                    .setAction((dialog1, content) -> {
                        // The confirm action only hides the dialog.
                        dialog1.hide();
                    })
                    .setConfirm(R.string.ok)
                    .build();
            dialog.show();

        });

        titleView = new SPTextView(getContext(), SPSize.body, SPColor.text);
        titleView.setText(R.string.no_auto_pay);

        view.addViews(checkBox,titleView,subTitleView);

        SPDPLayout.init(view).widthMatchParent().heightWrapContent();

        // In both branches one text is the anchor, centred vertically and set at an offset of -50
        // from the container's horizontal centre. The other text sits to its left and the check
        // box, 40 high, to its right.
        if(SPUtils.rtl()){
            SPDPLayout.init(checkBox).height(40).leftToRightOf(subTitleView);
            SPDPLayout.init(titleView).centerY(subTitleView).rightToLeftOf(subTitleView);
            SPDPLayout.init(subTitleView).centerY().centerX(view, -50);
        } else {
            SPDPLayout.init(checkBox).height(40).leftToRightOf(titleView);
            SPDPLayout.init(subTitleView).centerY(titleView).rightToLeftOf(titleView);
            SPDPLayout.init(titleView).centerY().centerX(view, -50);
        }


    }
}
