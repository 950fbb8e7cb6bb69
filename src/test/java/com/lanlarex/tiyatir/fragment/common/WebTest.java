package com.lanlarex.tiyatir.fragment.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanlarex.tiyatir.AppDriver;
import com.lanlarex.tiyatir.UserJobsTest;
import com.lanlarex.tiyatir.fragment.SPTabFragment;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.view.web.SPJsInterface;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.youth.banner.Banner;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubs.backend.BackendServer;

/**
 * Web pages, from the tab screen of a signed-in user (Demo, id 1). The pages' hosts are outside and
 * the host's WebView loads nothing: what a page does (its title, its calls to the app) is delivered
 * here through the clients and the bridge the app registered on the screen's WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
    static final String WELCOME = "https://www.media-app.example/welcome";

    @Before
    public void signedIn() throws IOException {
        BackendServer.start();
        AppDriver.http("POST", "/_stub/reset", null, null);
        SPUtils.setLocalData("lang", 1);
        SPUtils.setLocalData("user_id", 1);
        AppDriver.promptsSeen();
        AppDriver.launch();
    }

    /** The app's EventBus is static: a test's screens must not outlive it. */
    @After
    public void closeApp() {
        AppDriver.top().finish();
        AppDriver.settle(100);
    }

    @Test
    public void bazarTabLoadsTheMarketPage() {
        AppDriver.tap("Bazaar");
        assertEquals("https://market.media-site.example?home=true", web().getUrl());
    }

    @Test
    public void bannersLinkOpensAWebScreenThatTakesThePagesTitle() {
        Banner<?, ?> banner = find(Banner.class, AppDriver.top().getWindow().getDecorView());
        banner.stop();
        banner.setCurrentItem(banner.getRealCount(), false); // the last banner, a web link (the carousel moves on by itself)
        AppDriver.tap(banner);
        assertEquals("https://www.media-app.example/festival", web().getUrl());

        shadowOf(web()).getWebChromeClient().onReceivedTitle(web(), "Silk Road festival 2024");
        assertNotNull(AppDriver.find("Silk Road festival 2024"));
    }

    @Test
    public void pagesCloseCallPopsTheWebScreen() {
        AppDriver.tap("Welcome"); // the notice's link
        assertEquals(WELCOME, web().getUrl());
        SPJsInterface closed = bridge();
        page(closed::close);
        assertTrue(AppDriver.topFragment() instanceof SPTabFragment);
        assertFalse(EventBus.getDefault().isRegistered(closed)); // the closed page's bridge hears no more
    }

    @Test
    public void pageAskingForTheOauthCodeGetsTheServersCodeForTheUser() throws IOException {
        AppDriver.tap("Welcome"); // the notice's link
        page(() -> bridge().login("{\"_callback\":\"onCode\"}"));
        AppDriver.settleUntil(() -> shadowOf(web()).getLastEvaluatedJavascript() != null);
        String code = answer("onCode").get("code").getAsString();
        // The page's host exchanges the code with the server: it stands for user 1.
        String user = AppDriver.http("POST", "/api", "api=user%40user.oauth-code&code=" + URLEncoder.encode(code, StandardCharsets.UTF_8), null);
        assertEquals(1, JsonParser.parseString(user).getAsJsonObject().getAsJsonObject("data").get("id").getAsInt());
    }

    @Test
    public void backGoesBackInThePageBeforeLeavingTheScreen() {
        AppDriver.tap("Welcome"); // the notice's link
        shadowOf(web()).pushEntryToHistory(WELCOME); // the page loaded,
        shadowOf(web()).pushEntryToHistory(WELCOME + "/news?id=7"); // then a link followed in it
        AppDriver.back();
        assertEquals(WELCOME, web().getOriginalUrl());
        assertTrue(AppDriver.topFragment() instanceof SPWebViewFragment);
        AppDriver.back();
        assertTrue(AppDriver.topFragment() instanceof SPTabFragment);
    }

    /** WeChat's answer to the page's pay request reaches the page, tagged by the request's extra data. */
    @Test
    public void pageIsAnsweredWhenItsPaymentIsDone() {
        AppDriver.tap("Welcome"); // the notice's link
        String pay = "{\"appid\":\"wx1\",\"prepayId\":\"p1\",\"_callback\":\"onPaid\"}";
        page(() -> bridge().pay(pay));
        PayResp paid = new PayResp();
        paid.extData = "js_pay:" + pay; // WeChat hands back the request's extData
        UserJobsTest.wechatAnswers(paid);
        assertEquals(1, answer("onPaid").get("rc").getAsInt());
    }

    /** After the page's bind-phone dialog binds the phone, the page is loaded again (it shows the bound phone). */
    @Test
    public void phoneBoundFromThePageReloadsIt() throws IOException {
        AppDriver.tap("Welcome"); // the notice's link
        page(() -> bridge().bindPhone());
        AppDriver.tap("Enter your phone number");
        AppDriver.type("13912345678");
        AppDriver.tap("Get code");
        AppDriver.tap("Enter the SMS code");
        AppDriver.type(AppDriver.http("GET", "/_stub/sms?phone=13912345678", null, null));
        AppDriver.tap("Sign in");
        assertEquals(1, shadowOf(web()).getReloadInvocations());
    }

    /** The page's call, made as the WebView makes it: on its bridge thread. */
    static void page(Runnable call) {
        Thread bridge = new Thread(call, "JavaBridge");
        bridge.start();
        try {
            bridge.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        AppDriver.settle();
    }

    /** The data of the app's last answer to the page, sent to the page's callback. */
    static JsonObject answer(String callback) {
        String js = shadowOf(web()).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("SPApp[\"" + callback + "\"]("));
        String data = JsonParser.parseString(js.substring(js.indexOf('(') + 1, js.length() - 1)).getAsString();
        return JsonParser.parseString(data).getAsJsonObject();
    }

    static SPJsInterface bridge() {
        return (SPJsInterface) shadowOf(web()).getJavascriptInterface("SPApp");
    }

    /** The shown WebView of the top screen. */
    static WebView web() {
        return find(WebView.class, AppDriver.top().getWindow().getDecorView());
    }

    static <T> T find(Class<T> cls, View v) {
        if (!v.isShown()) return null;
        T found = null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(cls, ((ViewGroup) v).getChildAt(i));
                if (f != null) found = f;
            }
        }
        return found != null ? found : cls.isInstance(v) ? cls.cast(v) : null;
    }
}
