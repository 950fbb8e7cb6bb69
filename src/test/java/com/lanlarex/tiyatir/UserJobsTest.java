/*
 * Walks user tasks through the real app under Robolectric: AppDriver taps visible text, or icon
 * labels in square brackets, and types into the focused field. http calls the test backend, both
 * its /_stub hooks (reset, the SMS code sent, marking an order paid) and its /api actions, which
 * api wraps as a POST made as a given user id and parses as JSON. resetBackend clears the backend
 * before each test. Then askCode walks a fresh install up to a sent SMS code, or loggedIn stores
 * user 1 and a language before launch. WeChat answers go through WeChat.send and are settled
 * before any assert.
 */
package com.lanlarex.tiyatir;

import static com.lanlarex.tiyatir.AppDriver.find;
import static com.lanlarex.tiyatir.AppDriver.http;
import static com.lanlarex.tiyatir.AppDriver.tap;
import static com.lanlarex.tiyatir.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.king.zxing.util.CodeUtils;
import com.lanlarex.tiyatir.general.SPApplication;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPUser;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubs.camera.CameraFrames;
import stubs.wechat.WeChat;

/**
 * Login, the user tab, settings with teen mode, VIP purchase and the profile, walked from the start
 * as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {
    /**
     * The number askCode types, and the key used to read the sent code back from /_stub/sms.
     */
    public static final String PHONE = "13912345678";

    @Before
    public void resetBackend() throws IOException {
        // Without this reset, orders, VIP state or codes from an earlier test would change totals,
        // such as the single order the VIP tests assert.
        http("POST", "/_stub/reset", null, null);
    }

    @Test
    public void newUserPicksLanguageAndLogsInWithPhoneCode() throws IOException {
        AppDriver.launch();
        askCode();
        tap("Enter the SMS code");
        // The backend's /_stub/sms answer is the code it sent to PHONE, typed as the user would
        // copy it from the message.
        type(http("GET", "/_stub/sms?phone=" + PHONE, null, null));
        tap("Sign in");
        assertNotNull(find("Discover"));
        assertNotNull(find("Me"));
        assertTrue(SPUtils.getUserId() > 0);
    }

    @Test
    public void wechatLoginExchangesWechatsCodeForUser() {
        AppDriver.launch();
        tap("Agree");
        tap("ئۇيغۇرچە");
        tap("Sign in with WeChat");
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "wechat-code-1";
        auth.state = "login";
        wechatAnswers(auth);
        assertNotNull(find("Discover"));
        assertTrue(SPUtils.getUserId() > 0);
    }

    @Test
    public void wrongCodeKeepsLoginWithServerMessage() throws IOException {
        AppDriver.launch();
        askCode();
        // The real code is read first, so a code that surely differs can be typed.
        int code = Integer.parseInt(http("GET", "/_stub/sms?phone=" + PHONE, null, null));
        tap("Enter the SMS code");
        // Example: a sent code of 9999 gives (9999 + 1) % 10000 = 0, typed as "0000"; the modulo
        // and %04d keep four digits, and the result never equals the real code.
        type(String.format("%04d", (code + 1) % 10000));
        tap("Sign in");
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
        assertNotNull(find("Sign in with SMS"));
        assertNull(find("Discover"));
        // A user id of 0 means no user is stored, the same state as after sign-out.
        assertEquals(0, SPUtils.getUserId());
    }

    @Test
    public void logoutReturnsToLoginAndTheNextLoginIsSomeoneElse() throws IOException {
        AppDriver.launch();
        askCode();
        tap("Enter the SMS code");
        type(http("GET", "/_stub/sms?phone=" + PHONE, null, null));
        tap("Sign in");
        // Kept to prove that the WeChat login below yields a different user.
        int phoneUser = SPUtils.getUserId();
        tap("Me");
        tap("Settings");
        tap("Sign out");
        tap("Yes");
        assertNotNull(find("Sign in with WeChat"));
        assertNull(find("Discover"));
        assertEquals(0, SPUtils.getUserId());

        // A new WeChat account signs in on this phone: it is not the account signed out.
        tap("Sign in with WeChat");
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "wechat-code-2";
        auth.state = "login";
        wechatAnswers(auth);
        assertNotNull(find("Discover"));
        assertTrue(SPUtils.getUserId() > 0);
        assertTrue(SPUtils.getUserId() != phoneUser);
    }

    @Test
    public void teenModeSetWithPasswordHidesBazarAndLive() {
        // The start's own prompts were seen before: their "Teen mode" and close buttons would be
        // tapped instead of the screen's.
        AppDriver.promptsSeen();
        loggedIn();
        tap("Me");
        tap("Settings");
        tap("Teen mode");
        tap("On");
        // A two-digit password leaves the password screen up, and "34" typed next is appended,
        // making 1234, the password that later turns teen mode off.
        type("12");
        tap("Done");
        assertNotNull("a password of 2 digits is refused", find("Set a teen mode password"));
        type("34");
        tap("Done");
        assertNotNull(find("Discover"));
        // The bazar and live tabs are identified by their icon labels, not by text.
        assertNull("no bazar tab", find("[ic_mall_default]"));
        assertNull("no live tab", find("[ic_bg_container_video]"));
        assertNotNull(find("Me"));

        // Turning it off takes the same password.
        tap("Turn off teen mode");
        // A different password only raises the toast and leaves teen mode on; ic_close dismisses
        // the dialog before the second try.
        type("4321");
        tap("Done");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        tap("[ic_close]");
        tap("Turn off teen mode");
        type("1234");
        tap("Done");
        assertNotNull(find("[ic_mall_default]"));
        assertNotNull(find("[ic_bg_container_video]"));
    }

    @Test
    @Config(qualifiers = "h470dp") // a small phone: the settings list scrolls, and rows are reused
    public void settingRowsShowOnlyTheirOwnValueAfterAChange() {
        AppDriver.promptsSeen(); // no startup prompt over the sheet
        loggedIn();
        tap("Me");
        AppDriver.swipeUp();
        tap("Settings");
        AppDriver.swipeUp();
        tap("Play on mobile data");
        tap("No");
        // Answering No stores 1 under play_on_cellular.
        assertEquals(1, SPUtils.getLocalDataAsInt("play_on_cellular"));
        // (?s) lets .* span lines. Each of the two rows must show only its own ic_more arrow right
        // after its title, with an optional # and number after the label, so a reused row that
        // still carries the changed value fails the match.
        assertTrue(AppDriver.screen().matches("(?s).*Privacy policy\\n\\s*\\[ic_more](#\\d+)?\\n\\s*User agreement\\n\\s*\\[ic_more](#\\d+)?.*"));
    }

    @Test
    public void darkModeEnabledGivesTheRestartedHomeScreenTheDarkBackground() {
        AppDriver.promptsSeen();
        loggedIn();
        tap("Me");
        tap("Settings");
        tap("Dark mode");
        tap("Enabled");
        // The top fragment's view must have a ColorDrawable background of opaque 0xFF121212 after
        // the restart; any other drawable type fails the cast.
        assertEquals(0xFF121212, ((ColorDrawable) AppDriver.topFragment().requireView().getBackground()).getColor());
    }

    @Test
    public void vipSheetListsRulesAndBuyGivesNoVipUntilPaid() throws IOException {
        loggedIn();
        tap("Me");
        tap("[ic_bg_container_vip]");
        assertNotNull(find("1 month VIP"));
        assertNotNull(find("12 months VIP"));
        assertNotNull(find("30 days"));
        // Any rule beyond the backend's defaults, such as a gift rule, must not be listed.
        assertNull("only the default rules", find("7 day gift"));
        tap("12 months VIP");
        tap("Become VIP");
        JsonObject orders = api("payment@payment.list").getAsJsonObject("data");
        assertEquals(1, orders.get("total").getAsInt());
        JsonObject order = orders.getAsJsonArray("data").get(0).getAsJsonObject();
        // Choosing the 12 months row makes one order with rule_id 2 in state 0, not yet paid.
        assertEquals(2, order.get("rule_id").getAsInt());
        assertEquals(0, order.get("state").getAsInt());
        // VIP is not granted by placing an order, only by paying it.
        assertFalse(api("vip@user.info").getAsJsonObject("data").get("is_vip").getAsBoolean());
        assertNull(find("12 months VIP"));
        // After buying, the sheet is gone and the tab still offers VIP.
        assertNotNull(find("Become a VIP"));

        // Paid (the test's own call), and WeChat hands its answer to the app: the tab shows the expiry.
        http("POST", "/_stub/pay?order_id=" + order.get("order_id").getAsString(), "", null);
        wechatAnswersPaid();
        // The expiry is read from the backend, so the assertion does not depend on today's date.
        String expire = api("vip@user.info").getAsJsonObject("data").get("expire").getAsString();
        assertNotNull(find(expire));
        assertNull(find("Become a VIP"));
    }

    @Test
    public void vipBoughtForFriendIsTheFriendsOrder() throws IOException {
        loggedIn();
        tap("Me");
        tap("[ic_bg_container_vip]");
        tap("Buy for a friend");
        tap("Your friend's user ID");
        type("2");
        tap("Get VIP");
        tap("Become VIP");
        // Orders are listed as user 2 and as user 1: the friend owns the new order and the buyer
        // owns none.
        JsonObject orders = api("payment@payment.list", "2").getAsJsonObject("data");
        assertEquals(1, orders.get("total").getAsInt());
        assertEquals(0, orders.getAsJsonArray("data").get(0).getAsJsonObject().get("state").getAsInt());
        assertEquals(0, api("payment@payment.list", "1").getAsJsonObject("data").get("total").getAsInt());
    }

    @Test
    public void scanningFriendsInviteCodeMakesThemTheInviter() {
        // Camera permission is granted up front, so Scan opens the camera without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        loggedIn();
        tap("Me");
        assertNotNull(find("My code"));
        // The invite code is user id "2", encrypted with the app's AES key and IV, drawn as a
        // black QR code of size 400, and queued as a camera frame before Scan is tapped.
        String code = SPUtils.encryptAES(SPApplication.aesKey, SPApplication.aesIv, "2");
        CameraFrames.put(CodeUtils.createQRCode(code, 400, Color.BLACK));
        tap("Scan");
        AppDriver.settle();
        assertNotNull(find("You were invited by user 2"));
        // The own-code entry no longer shows once an inviter is set.
        assertNull(find("My code"));
    }

    @Test
    public void profileSavesChangedNameToServer() throws IOException {
        loggedIn();
        tap("Me");
        tap("[ic_edit_archive]");
        tap("Name");
        type("Aygul");
        tap("Done");
        assertNotNull(find("Aygul"));
        // The backend's archive real_name shows that the new name reached the server, not only the
        // screen.
        assertEquals("Aygul", api("web@web.get-user-archive").getAsJsonObject("data").get("real_name").getAsString());
    }

    /** A new install: the privacy terms, Uyghur, the phone dialog, and a code sent to PHONE. */
    public static void askCode() {
        tap("Agree");
        tap("ئۇيغۇرچە");
        tap("[ic_phone]");
        tap("Enter your phone number");
        type(PHONE);
        // After this tap the backend holds a code for PHONE, which callers read through
        // /_stub/sms.
        tap("Get code");
    }

    /** The WeChat app's answer to a pay request that was paid. */
    static void wechatAnswersPaid() {
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        wechatAnswers(resp);
    }

    /** An answer of the WeChat app, as its stand-in hands it to WXEntryActivity. */
    public static void wechatAnswers(BaseResp resp) {
        WeChat.send(resp);
        // Settling runs the app's handling of the response on the main looper before the caller
        // asserts.
        AppDriver.settle();
    }

    /** The app as a signed-in user (the data's user 1, not VIP) finds it: the stored user and language. */
    static void loggedIn() {
        // Stored before launch, so the app starts signed in as user 1 and skips the login.
        SPUtils.setLocalData("lang", 0);
        SPUtils.setLocalData("user_id", 1);
        SPUser user = new SPUser();
        user.id = 1;
        user.nickname = "Demo";
        SPUtils.setLocalData("user", user);
        AppDriver.launch();
    }

    static JsonObject api(String api) throws IOException {
        // Defaults to user 1, the user loggedIn stores.
        return api(api, "1");
    }

    /** The backend's answer to an action called as the given user. */
    static JsonObject api(String api, String userId) throws IOException {
        // The action name is URL-encoded because it contains '@', and it is sent as a form body;
        // the user id goes as http's fourth argument.
        return JsonParser.parseString(http("POST", "/api", "api=" + URLEncoder.encode(api, StandardCharsets.UTF_8), userId))
                .getAsJsonObject();
    }
}
