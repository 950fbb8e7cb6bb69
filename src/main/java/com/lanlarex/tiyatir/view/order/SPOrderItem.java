/*
 * Renders one order as a 60dp list row: an icon on the right, the title beside it, a signed amount
 * on the left, and the creation time with an optional status label under the title. setupView
 * builds and places the child views once, and setData fills them from each SPOrder, choosing
 * colors, sign and status text from its amount, state, method_id and type. Orders with a method_id
 * take a second pass at the end of setData that overrides the amount, status label and icon chosen
 * before it.
 */
package com.lanlarex.tiyatir.view.order;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseItem;
import com.lanlarex.tiyatir.base.SPImageView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPOrder;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SPOrderItem extends SPBaseItem<SPOrder> {
    /**
     * Order last passed to setData; it is assigned before the fields below are read from it.
     */
    SPOrder order;
    SPImageView icon;
    SPTextView title, amount, time, state;

    public SPOrderItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
        addContainer();
        setBackgroundColor(SPColor.transparent);
        title = new SPTextView(getContext(), 7, SPColor.text);
        title.setSingleLine();
        icon = new SPImageView(getContext());
        amount = new SPTextView(getContext(), 9, SPColor.primary);
        amount.setTypeface(Typeface.DEFAULT);
        time = new SPTextView(getContext(), 6, SPColor.text2);
        time.setTypeface(Typeface.DEFAULT);
        // The amount and time labels get the text direction opposite to the layout direction: LTR
        // when SPUtils.rtl() is true, RTL otherwise.
        if (SPUtils.rtl()) {
            amount.setTextDirection(View.TEXT_DIRECTION_LTR);
            time.setTextDirection(View.TEXT_DIRECTION_LTR);
        } else {
            amount.setTextDirection(View.TEXT_DIRECTION_RTL);
            time.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        state = new SPTextView(getContext(), 7, SPColor.danger);
        view.addViews(title, icon, amount, time, state);
        // The icon sits 15dp from the right edge and the amount is pinned 15dp from the left at a
        // fixed 60dp width. The title stretches between them, and the time and state labels sit
        // below the title, aligned to its right edge.
        SPDPLayout.init(view).height(60).widthMatchParent();
        SPDPLayout.init(icon).size(44).centerY().radius(30).rightToRightOf(view, 15).margin(0, 5);
        SPDPLayout.init(title).topToTopOf(view, 8).rightToLeftOf(icon, 10).leftToRightOf(amount, 5).widthMatchConstraint();
        SPDPLayout.init(amount).leftToLeftOf(view, 15).centerY().width(60);
        SPDPLayout.init(time).rightToRightOf(title).topToBottomOf(title, 5);
        SPDPLayout.init(state).centerY(time).rightToLeftOf(time, 10);
        view.addBorder(SPConstant.BorderType.Bottom);
    }

    @Override
    public void setData(SPOrder data) {
        super.setData(data);
        this.order = data;
        title.setText(data.title);
        // The amount is shown divided by 100. For -1250 the text is "-12.5" in the danger color;
        // for 500 it is "+5.0" in the primary color. The plus is added by hand because the
        // float-to-string step prints only the minus sign.
        if (order.amount < 0) {
            amount.setTextColor(SPColor.danger);
            amount.setText(order.amount / 100f + "");
        } else {
            amount.setTextColor(SPColor.primary);
            amount.setText("+" + order.amount / 100f);
        }
        Picasso.get().load(order.getIconUrl("middle")).into(icon);
        // A missing or unparseable created_at leaves this null, so the time label is set to an
        // empty string rather than left untouched.
        Date created_at = null;
        try {
            if (order.created_at != null) {
                created_at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(order.created_at);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        time.setText(created_at == null ? "" : new SimpleDateFormat("MM-dd HH:mm").format(created_at));
        // The label is made visible before the switch because both the default case and the
        // method_id branch below can hide it. A state of -1 shows the failure text, 1 shows the
        // in-process text, and any other value hides the label.
        state.setVisibility(VISIBLE);
        switch (order.state) {
            case -1:
                state.setText(R.string.order_fail);
                state.setTextColor(SPColor.danger);
                break;
            case 1:
                state.setText(R.string.order_in_process);
                state.setTextColor(SPColor.primary);
                break;
            default:
                state.setVisibility(GONE);
                break;
        }
        // This runs after the state switch, so for orders with a method_id it replaces the earlier
        // choices. The amount turns primary-colored with no added plus, the label shows the gift
        // text only when type is 2, and the icon is hidden.
        if (order.method_id != null) {
            amount.setTextColor(SPColor.primary);
            amount.setText(order.amount / 100f + "");
            if (order.type == 2) {
                state.setVisibility(VISIBLE);
                state.setText(R.string.gift);
            } else {
                state.setVisibility(GONE);
            }
            icon.setVisibility(GONE);
        } else {
            icon.setVisibility(VISIBLE);
        }
    }
}
