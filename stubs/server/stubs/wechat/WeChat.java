// A stand-in for the WeChat app (a sign-in, sharing and billing service), absent from this machine:
// put on the device as WeChat (its package, signed as the WeChat SDK checks), it takes the requests
// that the app sends through the WeChat SDK, keeps the last one for the screen, and answers it as
// WeChat does, into the app's WXEntryActivity: a sign-in or binding with a fresh authorization code
// (the backend stand-in takes each new code as a new WeChat account), a share as sent, and a payment
// as not paid (billing is a stand-in: only a test's own /_stub/pay call pays an order). Own code.
package stubs.wechat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

public final class WeChat {
    public static final String PACKAGE = "com.tencent.mm";
    /** The request waiting for an answer (the bundle the SDK sent), or null. */
    private static Bundle asked;

    private WeChat() {
    }

    /** Puts WeChat on the device: its package, signed with the certificate the SDK checks, with the SDK version and pay entry the SDK reads. */
    public static void install() {
        PackageInfo p = new PackageInfo();
        p.packageName = PACKAGE;
        Class<?> sdk = ReflectionHelpers.loadClass(WeChat.class.getClassLoader(), "com.tencent.mm.opensdk.openapi.WXApiImplComm");
        p.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(sdk, "WX_APP_SIGNATURE"))};
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = PACKAGE;
        p.applicationInfo.metaData = new Bundle();
        p.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        p.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PACKAGE + ".plugin.base.stub.WXPayEntryActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    /** Takes a screen the app started: true if it was WeChat's, whose request then waits for an answer. */
    public static boolean receive(Intent intent) {
        if (intent.getComponent() == null || !PACKAGE.equals(intent.getComponent().getPackageName())) return false;
        asked = intent.getExtras();
        return true;
    }

    /** What the waiting request asks, as WeChat's screen shows it; null when none waits. */
    public static String asked() {
        if (asked == null) return null;
        switch (asked.getInt("_wxapi_command_type")) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                return "WeChat: sign in with your WeChat account? (state " + new SendAuth.Req(asked).state + ")";
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                SendMessageToWX.Req share = new SendMessageToWX.Req(asked);
                return "WeChat: share \"" + share.message.title + "\" to " + (share.scene == SendMessageToWX.Req.WXSceneSession ? "a chat" : "Moments") + "?";
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                PayReq pay = new PayReq();
                pay.fromBundle(asked);
                return "WeChat: pay for " + pay.prepayId + "?";
            default:
                return "WeChat: request of type " + asked.getInt("_wxapi_command_type");
        }
    }

    /** Answers the waiting request as WeChat does (a request it gives no answer to is closed); false when none waits. */
    public static boolean answer() {
        if (asked == null) return false;
        Bundle req = asked;
        asked = null;
        BaseResp resp;
        switch (req.getInt("_wxapi_command_type")) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                // Only code and state are set; lang, country and url stay null. WeChat's own
                // answer to a sign-in also carries the user's lang and country.
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = UUID.randomUUID().toString();
                auth.state = new SendAuth.Req(req).state;
                resp = auth;
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                resp = new SendMessageToWX.Resp();
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                PayReq pay = new PayReq();
                pay.fromBundle(req);
                PayResp paid = new PayResp();
                paid.errCode = BaseResp.ErrCode.ERR_COMM;
                paid.errStr = "not paid (billing is a stand-in)";
                paid.prepayId = pay.prepayId;
                paid.extData = pay.extData;
                resp = paid;
                break;
            default:
                return true;
        }
        resp.transaction = req.getString("_wxapi_basereq_transaction");
        send(resp);
        return true;
    }

    /** Hands an answer to the app as WeChat does: to its WXEntryActivity, with what the SDK checks of the sender. */
    public static void send(BaseResp resp) {
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        String content = "weixin://sendresp";
        Context app = RuntimeEnvironment.getApplication();
        app.startActivity(new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity").putExtras(answer)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", PACKAGE)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, PACKAGE)));
    }
}
