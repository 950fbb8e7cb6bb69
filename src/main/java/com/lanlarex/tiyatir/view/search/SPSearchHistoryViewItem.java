/*
 * Section header for search history that adds a clear button next to the inherited title. Tapping
 * the button opens a yes/no confirmation; confirming deletes the locally stored history and sends
 * a clear_history action to the section's listener.
 */
package com.lanlarex.tiyatir.view.search;

import android.content.Context;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPImageTextButton;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPBaseModel;
import com.lanlarex.tiyatir.view.common.SPSectionHeader;
import com.lanlarex.tiyatir.view.dialog.SPAlertDialog;

public class SPSearchHistoryViewItem extends SPSectionHeader {
    SPImageTextButton actionBtn;

    public SPSearchHistoryViewItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
        actionBtn = new SPImageTextButton(getContext(), R.drawable.ic_search_clear, SPSize.body, SPColor.text2);
        actionBtn.setOnClickListener(view -> clear());
        actionBtn.textView.setText(R.string.clear);
        view.addViews(actionBtn);
        // Centered vertically on the inherited titleView and placed 5dp from the view's left edge.
        SPDPLayout.init(actionBtn).centerY(titleView).leftToLeftOf(view, 5).marginTop(10);
        actionBtn.setStyle(SPConstant.ImageButtonStyle.Right3);
        actionBtn.setIconPadding(5);
    }

    /**
     * Nothing is deleted until the user confirms. The dialog hides for either button, and only the
     * yes button's tag starts the deletion.
     */
    public void clear() {
        SPAlertDialog.create(getContext()).setContentView(R.string.realy_clear)
                .setCancelButton(R.string.no)
                .setOnAction((dialog, tag) -> {
                    dialog.hide();
                    if (tag == R.string.yes) {
                        // The data stored under the "search_history" key is removed first; then
                        // the listener gets "clear_history" with a new, empty SPBaseModel as its
                        // payload.
                        SPUtils.deleteLocalData("search_history");
                        SPBaseModel model = new SPBaseModel();
                        listener.onChildAction("clear_history", model);
                    }
                }).setConfirmButton(R.string.yes).show();
    }
}
