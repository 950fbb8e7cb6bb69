/*
 * A common dialog with an extra text button centred under its content; tapping it reports the
 * action "open_setting" to the builder's action callback, passing this dialog. The constructor
 * stores the builder and then calls setup, which runs the parent setup before adding the button.
 */
package com.lanlarex.tiyatir.view.dialog;

import android.content.Context;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPButton;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;

public class TeenModeDialog extends SPCommonDialog {

    SPButton openBtn;
    public TeenModeDialog(Context context, Builder builder) {
        super(context,builder);
        this.builder = builder;

        setup();
    }


    public void setup(){

        super.setup();

        openBtn = new SPButton(getContext(), SPSize.smallBody, SPColor.text,SPColor.transparent);
        openBtn.setOnClickListener((v) -> {
            builder.action.onAction(this,"open_setting");
        });
        openBtn.setText(R.string.opne_teen_mode);

        container.addViews(openBtn);



        // The 50 bottom margin on the content leaves room for the button, which hangs from the
        // content's bottom edge.
        SPDPLayout.update(contentView)
                .marginBottom(50);

        SPDPLayout.init(openBtn)
                .centerX()
                .topToBottomOf(contentView);
    }

}
