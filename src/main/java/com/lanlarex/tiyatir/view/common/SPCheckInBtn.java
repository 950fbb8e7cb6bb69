/*
 * Shows a square check-in icon with a small pill-shaped label pinned over its top corner, and the
 * label reflects a Boolean flag fetched from the server. The flag is requested once during setup.
 * A tap opens the check-in web page and then requests the flag again after 1, 3 and 5 seconds, so
 * the icon can change once the user has checked in on that page.
 */
package com.lanlarex.tiyatir.view.common;

import android.content.Context;

import com.blankj.utilcode.util.ThreadUtils;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPButton;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;

public class SPCheckInBtn extends SPConstraintLayout {
    public SPImageButton checkInBtn;
    public SPButton checkInState;

    public SPCheckInBtn(Context context) {
        super(context);
        // setup builds every child view, so both public fields stay null until the constructor
        // reaches this call.
        setup();
    }

    @Override
    public void setup() {
        super.setup();
        // view
        checkInBtn=new SPImageButton(getContext(), R.drawable.ic_check_in);
        // The icon and the label are made non-clickable so that taps reach this layout's own click
        // listener, which is set further down.
        checkInBtn.setClickable(false);
        checkInState =new SPButton(getContext(), R.string.check_in, SPSize.smallBody, SPColor.white, SPColor.danger,false);
        checkInState.setClickable(false);
        addViews(checkInBtn,checkInState);
        // layout
        SPDPLayout.init(checkInBtn)
                .padding(8)
                .heightMatchParent()
                .ratio("1:1")
                .widthMatchConstraint();
        // The label's left edge sits 22dp inside the icon's left edge and its top matches the
        // icon's top, so it overlaps the icon like a badge.
        SPDPLayout.init(checkInState)
                .padding(3,0)
                .height(20)
                .rtlOnly()
                .radius(10)
                .widthWrapContent()
                .leftToLeftOf(checkInBtn,22)
                .topToTopOf(checkInBtn);
        // action: open the check-in page, then refresh the state a few times
        setOnClickListener(v->{
            SPUtils.openUrl("https://www.app-portal.example/applications/web/assets/h5/checkin/");

            // The page reports nothing back, so three delayed refreshes are posted on the UI
            // thread. Each one is an independent request, and up to three responses can update the
            // view.
            ThreadUtils.runOnUiThreadDelayed(()->loadData(),1000);
            ThreadUtils.runOnUiThreadDelayed(()->loadData(),3000);
            ThreadUtils.runOnUiThreadDelayed(()->loadData(),5000);
        });
        // load
        loadData();

    }

    public void loadData() {
        SPApi.post(Boolean.class,"user@user.checked-in")
                .onOne(e->{
                    // A null response leaves the icon and label exactly as they were.
                    if(e==null)return;
                    // True shows the gift icon with the "free" text on the primary color. False
                    // restores the same look that setup gives, with the default icon and the
                    // danger-colored label.
                    if(e){
                        checkInBtn.setImageResource(R.drawable.check_in_gift);
                        checkInState.setText(R.string.free);
                        checkInState.setBackgroundColor(SPColor.primary);
                    }else {
                        checkInBtn.setImageResource(R.drawable.ic_check_in);
                        checkInState.setText(R.string.check_in);
                        checkInState.setBackgroundColor(SPColor.danger);
                    }
                });
    }
}
