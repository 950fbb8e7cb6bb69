/*
 * Receives callbacks from the WeChat SDK for login, payment and sharing. Each response is
 * converted into an SPMessage and posted on EventBus, and then the activity finishes itself.
 * SPJsInterface picks up the payment messages. The activity keeps no state beyond the API handle.
 */
package com.lanlarex.tiyatir.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.model.SPMessage;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    

    private IWXAPI api;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API must exist before handleIntent is called, because handleIntent calls back into
        // onReq or onResp on this object.
        this.api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        this.api.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery when the activity is reused.
        this.setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * Type 1 is handled as an auth result (cast to SendAuth.Resp), type 5 as a payment (PayResp)
     * and type 2 as a share; errCode 0 means success. A failed share or any other type leaves
     * message null, so nothing is posted.
     */
    @Override
    public void onResp(BaseResp resp) {
        SPMessage message = null;
        if (resp.getType() == 1) {
            if (resp.errCode == 0) {
                SendAuth.Resp _resp = (SendAuth.Resp) resp;
                message = new SPMessage(SPConstant.MessageType.WechatAuthSuccess, "code", _resp.code, "state", _resp.state);
            } else
                message = new SPMessage(SPConstant.MessageType.WechatAuthCancel);
        }
        if (resp.getType() == 5) {
            if (resp.errCode == 0)
                message = new SPMessage(SPConstant.MessageType.PurchaseSuccess);
            else
                message = new SPMessage(SPConstant.MessageType.PayCancel);
            // extData carries back the js_pay: tag and JSON that SPJsInterface.pay placed in the
            // request.
            message.info.put("extra", ((PayResp) resp).extData);
        }
        if (resp.getType() == 2) {
            if (resp.errCode == 0) {
                message = new SPMessage(SPConstant.MessageType.ShareComplete);
                message.info.put("wechat_transaction", resp.transaction);
            }
        }
        if (message != null)
            EventBus.getDefault().post(message);
        // Finishes after every response, so the activity never stays open once the SDK returns.
        finish();
    }

}
