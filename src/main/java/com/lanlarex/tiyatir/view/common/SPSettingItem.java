/*
 * Builds one 50-tall settings row with a bottom border: a leading navigation icon, a value label
 * and a name. Its views are built in the constructor rather than in setupView. setData shows the
 * name, then picks the value's text and color from the SPSetting type.
 */
package com.lanlarex.tiyatir.view.common;

import android.content.Context;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseItem;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.model.SPSetting;

public class SPSettingItem extends SPBaseItem<SPSetting> {

    SPTextView name, valueTextView;
    SPImageButton navBtn;
    SPSetting setting;

    public SPSettingItem(Context context) {
        super(context);

        addContainer();
        view.setBackgroundColor(SPColor.background);

        name = new SPTextView(getContext(), 7,SPColor.text);
        valueTextView = new SPTextView(getContext(), 6,SPColor.text2);

        navBtn = new SPImageButton(getContext(),R.drawable.ic_more);
        // A tap on the icon is forwarded to the row's own click, so icon and row fire the same
        // handler.
        navBtn.setOnClickListener(view -> performClick());

        view.addViews(name,valueTextView, navBtn);
        view.addBorder(SPConstant.BorderType.Bottom);

        SPDPLayout.init(view).height(50).widthMatchParent();
        // From the left: the 44-size icon at the container edge, then the value, then the name,
        // which stretches up to 15 from the right edge.
        SPDPLayout.init(name).leftToRightOf(valueTextView, 15).centerY().widthMatchConstraint().bottomToBottomOf(view).rightToRightOf(view,15);
        SPDPLayout.init(valueTextView).leftToRightOf(navBtn).centerY();

        SPDPLayout.init(navBtn).centerY().size(44).leftToLeftOf(view);
    }

    @Override
    public void setData(SPSetting data) {
        super.setData(data);

        setting = data;
        name.setText(data.name);

        // Options rows show the value exactly as it is, with no check for null and no color
        // change; other rows show none (rows are reused).
        valueTextView.setText(setting.type == SPConstant.SettingType.Options ? data.getValue() : null);

        // Value rows overwrite the text set above. A null value shows the unfill string in the
        // danger color; any other value shows in text2, which also resets a color left over by a
        // reused row.
        if (setting.type == SPConstant.SettingType.Value) {

            if (data.getValue() == null) {
                valueTextView.setText(R.string.unfill);
                valueTextView.setTextColor(SPColor.danger);
            }
            else {
                valueTextView.setTextColor(SPColor.text2);
                valueTextView.setText(data.getValue());
            }
        }
    }
}
