/*
 * Runs the membership purchase flow: showVipRule fetches the rule list, then the user's membership
 * info inside that callback, and opens an action sheet whose rows getData builds. VipOnClick
 * handles taps on that sheet: it moves the selection, asks for terms acceptance and starts
 * purchaseVip. purchaseVip passes through checkBindWechat and then makePayRequest, which hands a
 * server-issued pay request to the WeChat SDK. The static showing flag and the EventBus
 * registration last from showVipRule until the sheet's onHide, and a BindWechat message in between
 * refreshes membership info.
 */
package com.lanlarex.tiyatir.helper;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;

import com.blankj.utilcode.util.ActivityUtils;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseActivity;
import com.lanlarex.tiyatir.fragment.vip.SPVipHelpPayFragment;
import com.lanlarex.tiyatir.general.SPApplication;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.model.SPBaseModel;
import com.lanlarex.tiyatir.model.SPCategory;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.model.SPPayConfig;
import com.lanlarex.tiyatir.model.SPVipInfo;
import com.lanlarex.tiyatir.model.SPVipRule;
import com.lanlarex.tiyatir.view.common.SPLoading;
import com.lanlarex.tiyatir.view.dialog.SPCommonDialog;
import com.lanlarex.tiyatir.view.dialog.SPVipActionSheet;
import com.tencent.mm.opensdk.modelpay.PayReq;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SPVipUtil {
    Context mContext;
    /**
     * Static, so one open sheet blocks every instance; set in showVipRule once login passes and
     * cleared only in onHide.
     */
    static boolean showing = false;
    /**
     * Kept so a BindWechat message can close the sheet once the user has become a member.
     */
    SPVipActionSheet actionSheet;
    //vip会员信息
    SPVipInfo vipInfo;
    //vip会员规则
    ArrayList<SPVipRule> vipData;
    //超级vip会员信息
    SPVipInfo superVipInfo;
    //超级vip会员规则
    ArrayList<SPVipRule> superVipData;
    /**
     * Id of the rule last marked selected by getData; makePayRequest sends it as the id parameter.
     */
    int selectedId;
    //是否同意vip条款
    boolean vipAccept = false;
    //帮好友支付时好友的用户id，为空时为自己购买
    public String friendId;

    public static SPVipUtil create(Context context) {
        return new SPVipUtil(context);
    }

    public SPVipUtil(Context context) {
        mContext = context;
        // In right-to-left layouts the terms count as accepted from the start, so the pay button
        // skips the acceptance dialog.
        if (SPUtils.rtl()) {
            vipAccept = true;
        }
    }

    public void showVipRule() {
        showVipRule(R.string.purchase_vip);
    }

    public void showVipRule(int title) {
        if (showing) return;
        if (SPLoginUtils.requireLogin(mContext, true, SPConstant.MessageType.PurchaseVIP)) return;
        EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.UpdateVipState));
        SPLoading.getInstance(mContext).show();
        showing = true;
        // The guard prevents a second registration on repeated calls; onHide removes the
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Rules are fetched first and membership info only inside their callback, because getData
        // reads both vipData and vipInfo; the sheet opens with position 1, the first rule,
        // selected.
        SPApi.post(SPVipRule.class, "vip@rule.all")
            .addParam("filter[rule]", "default")
            .addParam("order[id]", "DESC")
            .onAll(data-> {
                vipData = data;
                SPApi.post(SPVipInfo.class, "vip@user.info")
                    .onOne(vipInfo -> {
                        this.vipInfo = vipInfo;
                        actionSheet = SPVipActionSheet.create(mContext).setPadding(5).onClick(new SPVipUtil.VipOnClick()).setTitle(title).setData(getData(1)).show();
                    })
                    .onComplete(response -> {
                        SPLoading.getInstance(mContext).hide();
                    });
            });
    }

    @Subscribe
    public void onSPMessage(SPMessage message) {
        SPConstant.MessageType type = message.type;
        // Only BindWechat is handled: membership is fetched again and the sheet closes if the user
        // is now a member.
        if(type == SPConstant.MessageType.BindWechat) {
            SPApi.post(SPVipInfo.class, "vip@user.info")
                    .onOne(vipInfo -> {
                        this.vipInfo = vipInfo;
                        if(vipInfo.is_vip) {
                            if(actionSheet != null) actionSheet.hide();
                        }
                    })
                    .onComplete(response -> {
                        SPLoading.getInstance(mContext).hide();
                    });
        }
    }

    public class VipOnClick implements SPVipActionSheet.Listener<SPBaseModel> {
        @Override
        public void onItemClick(SPVipActionSheet sheet, int position, SPBaseModel model) {
            // Every tap rebuilds the rows; taps outside the rule rows leave the previous selection
            // unchanged.
            sheet.setData(getData(position));
            //点击了购买按钮
            if (position == vipData.size() + 2) {
                if (vipAccept) {
                    purchaseVip(sheet);
                } else {
                    SPCommonDialog.Builder.of(sheet.getContext())
                            .setContent(Html.fromHtml(SPUtils.getString(R.string.vip_accept_notice)))
                            .setConfirm(R.string.accept1)
                            .setCancel(R.string.reject)
                            .setAction((dialog, label) -> {
                                dialog.hide();
                                // The dialog reports the tapped button's label, so acceptance is
                                // detected by comparing it with the accept1 string.
                                if (label.equals(SPUtils.getString(R.string.accept1))) {
                                    vipAccept = true;
                                    purchaseVip(sheet);
                                }
                            })
                            .build().show();
                }
            }
            //点击了组件
            if (model instanceof SPCategory) {
                //点击了帮好友支付
                if (model.name.equals(SPUtils.getString(R.string.buy_for_friend))) {
                    SPVipHelpPayFragment fragment = new SPVipHelpPayFragment();
                    Activity activity = ActivityUtils.getTopActivity();
                    // Navigation happens only from an SPBaseActivity; otherwise the tap does
                    // nothing and the sheet stays open.
                    if (activity instanceof SPBaseActivity) {
                        sheet.hide();
                        ((SPBaseActivity) activity).navigateTo(fragment);
                    }
                }
                if (model.name.equals(SPUtils.getString(R.string.firend_buy_for_me))) {
                    SPCommonDialog.Builder.of(sheet.getContext())
                            .setTitle(R.string.firend_buy_for_me)
                            .setTitleColor(SPColor.primary)
                            .setConfirm(R.string.copy)
                            .setContent(Html.fromHtml(SPUtils.getFormatString(R.string.friend_gift_notice, SPUtils.getUserId())))
                            .setAction((dialog, label) -> {
                                ClipboardManager cm = (ClipboardManager) ActivityUtils.getTopActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                cm.setPrimaryClip(ClipData.newPlainText("", SPUtils.getUserId()+""));
                                SPUtils.showSuccess(R.string.copy_success);
                                dialog.hide();
                            })
                            .build().show();
                }
            }
        }

        @Override
        public void onHide(SPVipActionSheet sheet) {
            // Resets the shared guard and drops the EventBus subscription, however the sheet was
            // closed.
            showing = false;
            if (EventBus.getDefault().isRegistered(SPVipUtil.this)) {
                EventBus.getDefault().unregister(SPVipUtil.this);
            }
        }

        @Override
        public void onChildAction(SPVipActionSheet sheet, String action, Object target) {
            // Any child action other than vip_accept withdraws acceptance.
            if (action.equals("vip_accept")) {
                vipAccept = true;
            } else {
                vipAccept = false;
            }
        }
    }

    /**
     * Returns an untyped list mixing the status row, the rule models and SPCategory buttons. Rule
     * objects are changed in place, so their selected flags persist between calls, and an
     * out-of-range index skips the loop and keeps the earlier flags. Example: with 3 rules,
     * selected 2 marks index 1 and stores its id in selectedId. Requires vipData and vipInfo to be
     * loaded.
     */
    public ArrayList getData(int selected) {
        ArrayList data = new ArrayList<>();
        if (selected < vipData.size()+1 && selected > 0) {
            for (int i = 0; i < vipData.size(); i++) {
                if (i == selected - 1) {
                    vipData.get(i).selected = true;
                    selectedId = vipData.get(i).id;
                } else {
                    vipData.get(i).selected = false;
                }
                // View type and column are set only inside the range check, so the first call,
                // getData(1) from showVipRule, is what sets them.
                vipData.get(i).viewType = 1017;
                vipData.get(i).viewColumn = 3;
            }
        }

        data.add(SPCategory.create(vipInfo.state + " <br> " + vipInfo.expire).setTextColor(SPColor.primary).setPadding(10).setMarginBottom(10).setLineHeight(24).setViewColumn(-1).setViewType(1032));
        data.addAll(vipData);
        SPCategory pay = SPCategory.makeButton(vipInfo.action).setBackgroundColor(SPColor.primary).setTextColor(SPColor.white).setPadding(10).setMarginHorizontal(5).setMarginBottom(12).setMarginTop(15);
        data.addAll(SPBaseModel.createViewModel(1061));
        data.add(pay);
        data.add(SPCategory.makeButton(SPUtils.getString(R.string.buy_for_friend)).setBackgroundColor(SPColor.tagBackground).setTextColor(SPColor.text).setPadding(10).setViewColumn(2).setMarginHorizontal(5).setMarginBottom(12).setMarginTop(8));
        data.add(SPCategory.makeButton(SPUtils.getString(R.string.firend_buy_for_me)).setBackgroundColor(SPColor.tagBackground).setTextColor(SPColor.text).setPadding(10).setViewColumn(2).setMarginHorizontal(5).setMarginBottom(12).setMarginTop(8));
        data.add(SPCategory.create(R.string.vip_service_remark).setTextColor(SPColor.text2).setPadding(15).setLineHeight(24).setViewColumn(-1).setViewType(1032));
        return data;
    }

    public void purchaseVip(SPVipActionSheet sheet) {
        // checkBindWechat may emit more than one value; each true value passes the filter and
        // starts a pay request, while false values stop there.
        Observable.<Boolean>create(emitter -> {
            checkBindWechat(mContext, emitter);
        })
            .filter(data -> data)
            .map(data -> {
                return makePayRequest(sheet);
            })
        .subscribe();
    }

    /**
     * Returns true on every call; the value only satisfies map, and the outcome is reported
     * through the request callbacks.
     */
    private Boolean makePayRequest(SPVipActionSheet sheet) {
        SPLoading.getInstance(mContext).show();
        SPApi.post(SPPayConfig.class, "vip@rule.buy")
            .addParam("method", "app-wepay")
            .addParam("id", selectedId)
            .addParam("friend_id", friendId)
            .onOne(config -> {
                if (config != null) {
                    // Fields of the server's pay config are copied one to one into the SDK
                    // request, with the timestamp turned into a string.
                    PayReq req = new PayReq();
                    req.partnerId = config.partnerid;
                    req.prepayId = config.prepayid;
                    req.appId = config.appid;
                    req.nonceStr = config.noncestr;
                    req.sign = config.sign;
                    req.timeStamp = config.timestamp + "";
                    req.packageValue = "Sign=WXPay";
                    req.extData = "vip@rule";
                    SPApplication.app().wechatApi.sendReq(req);
                }
            })
            .onComplete(response -> {
                // The sheet and loader are hidden on every completion, success or not; a response
                // code other than 1 shows the server message.
                sheet.hide();
                SPLoading.getInstance(mContext).hide();
                if(response.rc != 1) {
                    SPUtils.showError(response.msg);
                }
            });
        return true;
    }

    public static void checkBindWechat(Context ctx, ObservableEmitter<Boolean> emitter) {
        // Without the app installed, true is emitted at once, yet the server check below still
        // runs.
        if(!SPApplication.app().wechatApi.isWXAppInstalled()) {
            emitter.onNext(true);
        }
        SPLoading.getInstance(ctx).show();
        SPApi.post(Boolean.class, "user@user.require-wechat")
                .onOne(bindWechat -> {
                    // True here means the server requires binding: the user is asked to bind, and
                    // choosing bind emits false and starts login in bind mode.
                    if(bindWechat) {
                        SPLoading.getInstance(ctx).hide();
                        SPCommonDialog.Builder.of(ctx)
                                .setTitle(R.string.warning).setTitleColor(SPColor.danger)
                                .setConfirm(R.string.bind).setConfirmBackgroundColor(SPColor.wechat)
                                .setContent(R.string.bind_wechat_when_pay)
                                .setAction((dlg, act) -> {
                                    dlg.hide();
                                    if (act.equals(SPUtils.getString(R.string.bind))) {
                                        emitter.onNext(false);
                                        SPLoginUtils.wechatLogin("bind");
                                    }
                                }).build().show();
                    } else {
                        emitter.onNext(true);
                    }
                })
                .onComplete(r -> {
                    // A negative response code lets the purchase continue by emitting true.
                    if (r.rc < 0) {
                        emitter.onNext(true);
                    }
                });
    }

}
