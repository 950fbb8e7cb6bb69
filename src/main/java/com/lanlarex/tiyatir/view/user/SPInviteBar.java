/*
 * Renders an invite bar with a title and three buttons: scan, invite and my code. Invite and my
 * code share one slot, and only one of them is shown. setData sets the title and asks the server
 * whether the user is already invited. A bind record keeps the invite button and puts the inviter
 * id in the title, while a response code of -1 switches to the code button. The code button opens
 * a QR action sheet, and closing that sheet posts ReloadUserBindInfo on EventBus.
 */
package com.lanlarex.tiyatir.view.user;

import android.Manifest;
import android.content.Context;
import android.text.Html;

import com.blankj.utilcode.util.ActivityUtils;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.activity.SPScanActivity;
import com.lanlarex.tiyatir.base.SPImageTextButton;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPPermission;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPBaseModel;
import com.lanlarex.tiyatir.model.SPBindState;
import com.lanlarex.tiyatir.model.SPCategory;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.view.common.SPTextViewItem;
import com.lanlarex.tiyatir.view.dialog.SPActionSheet;

import org.greenrobot.eventbus.EventBus;

public class SPInviteBar extends SPTextViewItem {
    /**
     * Read once in setupView to choose which of invite and code starts visible. It is false at
     * that point, so invite starts opaque and code starts transparent.
     */
    boolean showCode=false;

    SPImageTextButton inviteBtn;
    SPImageTextButton codeBtn;
    SPImageTextButton scanBtn;

    public SPInviteBar(Context context) {
        super(context);
    }

    @Override
    public void setupView(){
        super.setupView();

        // The empty listener makes the container take taps itself and do nothing with them.
        view.setOnClickListener((v)->{});

        inviteBtn=new SPImageTextButton(getContext(),R.drawable.ic_invite_share, SPSize.body, SPColor.danger);
        inviteBtn.textView.setText(R.string.invite_friend);
        inviteBtn.setOnClickListener((v)->{
            // Inviting is handed to the parent listener as an "invite" action with an empty model.
            this.listener.onChildAction("invite",new SPBaseModel());
        });
        inviteBtn.setBackgroundColor(SPColor.getColorWithAlpha(0.1f,SPColor.danger));

        codeBtn=new SPImageTextButton(getContext(),R.drawable.ic_invite_code, SPSize.body, SPColor.wechat);
        codeBtn.textView.setText(R.string.my_code);
        codeBtn.setOnClickListener((v)->{
            showQrcode();
        });
        codeBtn.setBackgroundColor(SPColor.getColorWithAlpha(0.1f,SPColor.wechat));

        if(showCode){
            codeBtn.setAlpha(1.0f);
            inviteBtn.setAlpha(0);
        }else{
            codeBtn.setAlpha(0);
            inviteBtn.setAlpha(1.0f);
        }

        scanBtn=new SPImageTextButton(getContext(),R.drawable.ic_invite_scan, SPSize.body, SPColor.primary);
        scanBtn.textView.setText(R.string.scan_qr);
        scanBtn.setOnClickListener(v->{
            // Opens the scanner only after camera permission is granted; a refusal shows an error
            // instead.
            SPPermission.getInstance().onAccept(() -> {
                    ActivityUtils.startActivity(SPScanActivity.class);
                }).onReject(()->{
                    SPUtils.showError(R.string.camera_permission_required);
                }).request(Manifest.permission.CAMERA);
        });
        scanBtn.setBackgroundColor(SPColor.getColorWithAlpha(0.1f,SPColor.primary));

        view.addViews(inviteBtn,scanBtn,codeBtn);

        // Invite and code get identical constraints, so they overlap in one slot; visibility and
        // alpha decide which one is seen.
        SPDPLayout.init(inviteBtn).radius(6).padding(0,5).topToBottomOf(titleView,3).rightToRightOf(view,20).widthMatchConstraint().leftToRightOf(scanBtn,10);
        SPDPLayout.init(codeBtn).radius(6).padding(0,5).topToBottomOf(titleView,3).rightToRightOf(view,20).widthMatchConstraint().leftToRightOf(scanBtn,10);
        SPDPLayout.init(scanBtn).radius(6).padding(0,5).topToBottomOf(titleView,3).leftToLeftOf(view,20).rightToLeftOf(codeBtn,10).widthMatchConstraint();

        // All three buttons share the same icon style and icon padding.
        for(SPImageTextButton btn:new SPImageTextButton[]{inviteBtn,scanBtn,codeBtn}){
            btn.setStyle(SPConstant.ImageButtonStyle.Right2);
            SPDPLayout.update(btn.button).padding(5);
        }

        SPDPLayout.update(this).paddingBottom(5);
    }

    @Override
    public void setData(SPCategory data) {
        // Blanks the category name before the base class uses it, then replaces the title with the
        // invite HTML text.
        data.name="";
        super.setData(data);
        titleView.setText(Html.fromHtml(SPUtils.getString(R.string.invite_bar)));

        // A non-null bind record means the user already has an inviter. That keeps the invite
        // layout and shows the inviter id in the title.
        SPApi.post(SPBindState.class,"web@web.is-invited")
                .onOne(bindInfo->{
                    if(bindInfo!=null){
                        this.showCode=false;
                        codeBtn.setVisibility(GONE);
                        inviteBtn.setVisibility(VISIBLE);

                        inviteBtn.setAlpha(1f);

                        // Scan's right edge is re-anchored to whichever button stays visible,
                        // because the other is set GONE.
                        SPDPLayout.update(scanBtn).rightToLeftOf(inviteBtn,10);

                        titleView.setText(Html.fromHtml(SPUtils.getFormatString(R.string.invite_bar_binded, bindInfo.inviter_id+"")));
                    }
                }).onComplete(resp->{
                    // A response code of -1 switches to the code layout and restores the plain
                    // invite title.
                    if(resp.rc==-1){
                        showCode=true;
                        codeBtn.setVisibility(VISIBLE);
                        codeBtn.setAlpha(1f);

                        inviteBtn.setVisibility(GONE);
                        titleView.setText(Html.fromHtml(SPUtils.getString(R.string.invite_bar)));
                        SPDPLayout.update(scanBtn).rightToLeftOf(codeBtn,10);
                    }
                });
    }

    /**
     * Shows a view model from SPBaseModel.createViewModel in an action sheet. When the sheet
     * hides, it posts ReloadUserBindInfo so subscribers can refresh bind state.
     */
    public void showQrcode() {
        java.util.ArrayList<SPBaseModel> model=SPBaseModel.createViewModel(1060);
        SPActionSheet.create(this.getContext())
                .setTitle(R.string.my_code)
                .onClick(new SPActionSheet.Listener<SPBaseModel>() {
                    @Override
                    public void onHide(SPActionSheet actionSheet) {
                        EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.ReloadUserBindInfo));
                    }
                })
                .setData(model)
                .show();
    }
}
