package com.lanlarex.tiyatir.helper;

import android.app.Activity;
import android.content.Context;

import com.blankj.utilcode.util.ActivityUtils;
import com.lanlarex.tiyatir.base.SPBaseActivity;
import com.lanlarex.tiyatir.fragment.SPTabFragment;
import com.lanlarex.tiyatir.general.SPApplication;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.model.SPUser;
import com.lanlarex.tiyatir.view.common.SPLoading;
import com.lanlarex.tiyatir.view.dialog.SPPhoneLoginDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Login gate and WeChat authorisation. WeChat answers through WXEntryActivity, which posts
 * WechatAuthSuccess {code, state} or WechatAuthCancel; the state given to wechatLogin says what
 * the code is for: "login" signs in, "bind" binds WeChat to the signed-in user, "info" refreshes
 * the stored profile. The backend exchanges the code (user@user.oauth-code with code and state)
 * and answers with the user.
 */
public class SPLoginUtils {
    /** The bus subscriber: registered on first use and kept for the app's life. */
    private static final SPLoginUtils receiver = new SPLoginUtils();
    /** Posted once after the next successful login, then dropped. */
    private static SPConstant.MessageType afterLogin;

    private SPLoginUtils() {
    }

    public static boolean requireLogin(Context context) {
        return requireLogin(context, false);
    }

    public static boolean requireLogin(Context context, boolean promptLogin) {
        return requireLogin(context, promptLogin, null);
    }

    /**
     * True when no user is stored, so the caller stops. With promptLogin the login dialog opens,
     * and afterLogin (if any) is posted once the login succeeds.
     */
    public static boolean requireLogin(Context context, boolean promptLogin, SPConstant.MessageType afterLogin) {
        // User id 0 means logged out. A logged-in user passes, and no dialog opens.
        if (SPUtils.getUserId() != 0) return false;
        if (promptLogin) {
            // Stored before the dialog opens, so the LoginSuccess posted by the phone login finds
            // it.
            SPLoginUtils.afterLogin = afterLogin;
            // Registers the receiver so it sees that LoginSuccess.
            listen();
            SPPhoneLoginDialog.create().show();
        }
        return true;
    }

    public static void wechatLogin() {
        wechatLogin("login");
    }

    /**
     * Sends the authorisation request through the WeChat API the callers have just (re)created;
     * the loading overlay stays while WeChat is open and the code is exchanged.
     */
    public static void wechatLogin(String state) {
        // Registered before the request, so WeChat's answer cannot arrive with nobody listening.
        listen();
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        // Hidden again on WechatAuthCancel, or in exchangeCode's onComplete whether the exchange
        // succeeded or failed.
        SPLoading.getInstance(ActivityUtils.getTopActivity()).show();
        SPApplication.app().wechatApi.sendReq(req);
    }

    private static void listen() {
        // EventBus rejects a second register of the same subscriber, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(receiver)) EventBus.getDefault().register(receiver);
    }

    @Subscribe
    public void onSPMessage(SPMessage message) {
        switch (message.type) {
            case WechatAuthSuccess:
                exchangeCode((String) message.info.get("code"), (String) message.info.get("state"));
                break;
            case WechatAuthCancel:
                SPLoading.getInstance(ActivityUtils.getTopActivity()).hide();
                break;
            case LoginSuccess:
                // LoginSuccess is also posted on logout, so only a stored user counts.
                if (afterLogin != null && SPUtils.getUserId() != 0) {
                    // Cleared before posting, so the message goes out once even if a handler
                    // triggers another LoginSuccess.
                    SPConstant.MessageType type = afterLogin;
                    afterLogin = null;
                    EventBus.getDefault().post(new SPMessage(type));
                }
                break;
        }
    }

    private static void exchangeCode(String code, String state) {
        SPApi.post(SPUser.class, "user@user.oauth-code")
                .addParam("code", code)
                .addParam("state", state)
                .onOne(user -> {
                    // Any other state stores nothing. onComplete still hides the loading overlay.
                    switch (state) {
                        case "login": {
                            // As SPPhoneLoginDialog does after a phone login.
                            SPUtils.setLocalData("user_id", user.id);
                            SPUtils.setLocalData("user", user);
                            SPUtils.setLocalData("app_token_2", user.app_token);
                            EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.LoginSuccess));
                            Activity activity = ActivityUtils.getTopActivity();
                            if (activity instanceof SPBaseActivity) {
                                ((SPBaseActivity) activity).redirectTo(new SPTabFragment());
                            }
                            break;
                        }
                        case "bind":
                            SPUtils.setLocalData("user", user);
                            EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.BindWechat));
                            break;
                        case "info":
                            // The user page rebuilds its rows, and the archive header re-reads "user".
                            SPUtils.setLocalData("user", user);
                            EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.ReloadUserBindInfo));
                            break;
                    }
                })
                .onComplete(res -> {
                    // Negative rc is a failure with a message to show. Loading is hidden in every
                    // case.
                    if (res.rc < 0) {
                        SPUtils.showError(res.msg);
                    }
                    SPLoading.getInstance(ActivityUtils.getTopActivity()).hide();
                });
    }
}
