/*
 * Bridges JavaScript in an AgentWeb page to native features. Each @JavascriptInterface method
 * takes a JSON string and parses it into a model, does its native work, and then answers in one of
 * two ways: it returns a string, or it calls complete on the parsed SPJSModel with the agent.
 * Bridge calls arrive off the UI thread, so methods that touch views post their work through
 * ThreadUtils.runOnUiThread. Payment is asynchronous: pay tags the WeChat request with the page's
 * JSON, and the result comes back through EventBus to onSPMessage, which completes that same JS
 * callback.
 */
package com.lanlarex.tiyatir.view.web;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.google.gson.Gson;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseActivity;
import com.lanlarex.tiyatir.general.SPApplication;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPLoginUtils;
import com.lanlarex.tiyatir.helper.SPPermission;
import com.lanlarex.tiyatir.helper.SPShareHelper;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPJPayConfig;
import com.lanlarex.tiyatir.model.SPJSModel;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.model.SPUser;
import com.lanlarex.tiyatir.view.common.SPLoading;
import com.lanlarex.tiyatir.view.dialog.SPActionSheet;
import com.lanlarex.tiyatir.view.dialog.SPPhoneLoginDialog;
import com.just.agentweb.AgentWeb;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.mm.opensdk.modelpay.PayReq;

import es.dmoral.toasty.Toasty;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SPJsInterface {
    private AgentWeb agent;
    private Context context;
    /**
     * Receives titles requested by the page; setTitle invokes it on the UI thread and only for a
     * non-null title.
     */
    private SPWebChromeViewClient.Listener listener;
    /**
     * Kept in a field because Picasso holds targets only weakly, so a local Target could be
     * garbage collected before the bitmap arrives and the image would never be saved.
     */
    private Target saveTarget;


    public SPJsInterface(AgentWeb agent, Context context, SPWebChromeViewClient.Listener listener) {
        this.agent = agent;
        this.context = context;
        this.listener = listener;
        // The guard avoids the exception EventBus throws when the same subscriber registers twice;
        // registration is what lets WeChat pay results reach onSPMessage.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }


    /**
     * Receives messages posted by WXEntryActivity. Only an extra starting with js_pay: is handled,
     * so payments started elsewhere in the app are ignored. The prefix is removed to recover the
     * page's original JSON and its callback, which gets rc -1 on cancel and rc 1 on success.
     */
    @Subscribe
    public void onSPMessage(SPMessage message) {
        switch (message.type) {
            case PayCancel: {
                Object extra = message.info.get("extra");
                if (extra != null && extra.toString().startsWith("js_pay:")) {
                    SPJSModel.fromJson(extra.toString().replace("js_pay:", "")).complete(agent, "msg", "支付取消", "rc", -1);
                }
                break;
            }
            case PurchaseSuccess: {
                Object extra = message.info.get("extra");
                if (extra != null && extra.toString().startsWith("js_pay:")) {
                    SPJSModel.fromJson(extra.toString().replace("js_pay:", "")).complete(agent, "msg", "支付成功", "rc", 1);
                }
                break;
            }
        }
    }


    /**
     * Copies the page's payment parameters into a WeChat PayReq and sends it without returning
     * anything. The full JSON travels in extData behind the js_pay: prefix, so the response can be
     * routed back to this page's callback.
     */
    @JavascriptInterface
    public void pay(final String json) {
        SPJPayConfig config = SPJPayConfig.fromJson(json);
        PayReq req = new PayReq();
        req.appId = config.appid;
        req.partnerId = config.partnerId;
        req.prepayId = config.prepayId;
        req.nonceStr = config.noncestr;
        req.timeStamp = config.timestamp;
        req.sign = config.sign;
        req.packageValue = config.packageValue;
        req.extData = "js_pay:" + json;
        SPApplication.app().wechatApi.sendReq(req);
    }


    /**
     * Any style other than light, including an unknown value, selects the dark status bar.
     */
    @JavascriptInterface
    public void setStatusBarStyle(final String json) {
        SPJSModel model = SPJSModel.fromJson(json);
        ThreadUtils.runOnUiThread(() -> {
            if (model.style.equals("light"))
                SPUtils.lightStatusBar(true);
            else
                SPUtils.darkStatusBar();
        });
    }

    @JavascriptInterface
    public void setTitle(final String json) {
        SPJSModel model = SPJSModel.fromJson(json);
        ThreadUtils.runOnUiThread(() -> {
            if (model.title != null)
                listener.onReceivedTitle(model.title);
        });
    }

    @JavascriptInterface
    public void openWeb(final String json) {
        SPJSModel model = SPJSModel.fromJson(json);
        SPUtils.handleUrl(model.url);
    }

    /**
     * With a url, the page and the corp id are passed to openStuffPage; without one, the
     * no-argument overload opens the default page.
     */
    @JavascriptInterface
    public void openStuff(final String json) {
        SPJSModel model = SPJSModel.fromJson(json);
        if (model.url != null)
            ThreadUtils.runOnUiThread(() -> SPUtils.openStuffPage(model.url, "YOUR_WECHAT_CORP_ID"));
        else
            ThreadUtils.runOnUiThread(SPUtils::openStuffPage);
    }

    /**
     * Hands the application's AES key and IV to the page's callback under the names key and iv.
     */
    @JavascriptInterface
    public void getAesKey(final String json) {
        SPJSModel model = SPJSModel.fromJson(json);
        model.complete(agent, "key", SPApplication.aesKey, "iv", SPApplication.aesIv);
    }

    /**
     * Asks the server for an OAuth code and passes it to the callback as code once the request
     * yields a value.
     */
    @JavascriptInterface
    public void login(final String json) {
        SPJSModel model = SPJSModel.fromJson(json);
        SPApi.post(String.class, "user@user.oauth-code")
                .onOne(code -> model.complete(agent, "code", code));
    }

    /**
     * Returns the string false when the JSON parses to null. Otherwise it returns true as soon as
     * the share sheet is queued, before the user picks WeChat moments or chat.
     */
    @JavascriptInterface
    public String share(final String object) {
        SPShareHelper.ShareObject shareObject = SPApi.getGson().fromJson(object, SPShareHelper.ShareObject.class);
        if (shareObject == null)
            return "false";
        ThreadUtils.runOnUiThread(() -> SPActionSheet.create(context)
                .share(new int[]{R.string.wechat_moment, R.string.wechat},
                        new int[]{R.drawable.ic_bg_container_circle, R.drawable.ic_bg_container_wechat})
                .onClick(new SPShareHelper(shareObject))
                .show());
        return "true";
    }

    /**
     * Starts WeChat login in bind mode; true only means the request was queued.
     */
    @JavascriptInterface
    public String bindWechat() {
        ThreadUtils.runOnUiThread(() -> SPLoginUtils.wechatLogin("bind"));
        return "true";
    }

    /**
     * Returns the stored user as JSON, or the JSON null when none is stored. Before serialising,
     * web_secret is set to the MD5 of SPUtils.getUserId() joined with a fixed salt.
     */
    @JavascriptInterface
    public String user() {
        SPUser user = SPUtils.getLocalData("user", SPUser.class);
        if (user != null)
            user.web_secret = SPUtils.getMd5String(SPUtils.getUserId() + "YOUR_WEB_SECRET_SALT");
        return new Gson().toJson(user);
    }

    /**
     * Pops the top activity only when it is an SPBaseActivity; any other activity is left open.
     */
    @JavascriptInterface
    public String close() {
        ThreadUtils.runOnUiThread(() -> {
            Activity activity = ActivityUtils.getTopActivity();
            if (activity instanceof SPBaseActivity)
                ((SPBaseActivity) activity).navigateBack(1);
        });
        return "true";
    }

    @JavascriptInterface
    public String bindPhone() {
        ThreadUtils.runOnUiThread(() -> {
            if (SPUtils.getContext() != null)
                SPPhoneLoginDialog.create().setBindMode(true).show();
        });
        return "true";
    }

    /**
     * Requests the storage permission on the UI thread. If it is granted, the image is downloaded
     * and saved; if it is refused, an error toast is shown. true means only that the request was
     * started.
     */
    @JavascriptInterface
    public String downloadImage(final String url) {
        ThreadUtils.runOnUiThread(() -> SPPermission.getInstance()
                .onAccept(() -> saveImage(url))
                .onReject(() -> Toasty.error(context, R.string.photo_download_permission, Toast.LENGTH_LONG).show())
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        return "true";
    }

    @JavascriptInterface
    public void reload() {
        agent.getUrlLoader().reload();
    }

    /**
     * Steps back in the web history first: agent.back() returning true means the page handled it.
     * Otherwise the top SPBaseActivity is popped, as in close.
     */
    @JavascriptInterface
    public void back() {
        ThreadUtils.runOnUiThread(() -> {
            if (agent != null && agent.back())
                return;
            Activity activity = ActivityUtils.getTopActivity();
            if (activity instanceof SPBaseActivity)
                ((SPBaseActivity) activity).navigateBack(1);
        });
    }

    /**
     * Completes the callback with the phone number from the server. When the response's rc is not
     * 1, the callback gets phone false instead, so the page can tell a failure from a number.
     */
    @JavascriptInterface
    public void getPhone(final String json) {
        SPJSModel model = SPJSModel.fromJson(json);
        SPApi.post(String.class, "user@user.get-phone").onOne(phone -> model.complete(agent, "phone", phone))
                .onComplete(response -> {
                    if (response.rc != 1)
                        model.complete(agent, "phone", false);
                });
    }

    @JavascriptInterface
    public void getLanguage(final String json) {
        SPJSModel model = SPJSModel.fromJson(json);
        String zh="zh";
        String ug="ug";
        // A value of 1 maps to zh; every other value, for example 2, maps to ug.
        int language=SPUtils.lang();
        String lang=language==1?zh:ug;
        model.complete(agent, "language", lang);
    }

    @JavascriptInterface
    public String getLocation(final String json) {
        SPJSModel model = SPJSModel.fromJson(json);
        return "true";
    }

    @JavascriptInterface
    public void getWeatherLocation(final String json) {
        SPJSModel model = SPJSModel.fromJson(json);
        String address = SPUtils.getLocalData("weather_address");
        String city = SPUtils.getLocalData("weather_city");
        // A missing stored address becomes an empty string, and a missing city falls back to a
        // fixed default city name.
        model.complete(agent, "address", address == null ? "" : address, "city", city == null ? "乌鲁木齐" : city);
    }

    /**
     * The loading indicator is hidden on both success and failure, but a failed load shows no
     * message.
     */
    private void saveImage(String url) {
        SPLoading.getInstance(context).show();
        saveTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                SPLoading.getInstance(context).hide();
                MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Tiyatir", System.currentTimeMillis() / 1000 + "");
                SPUtils.showSuccess(R.string.image_save_success);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                SPLoading.getInstance(context).hide();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        Picasso.get().load(url).into(saveTarget);
    }

}
