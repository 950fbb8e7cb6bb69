/*
 * Tests push registration and notification taps with the app launched under a brand-specific
 * Application class chosen by @Config. Before each test the hooks are reset and a language and
 * user id are stored locally. The tests then read what the app reported through the GET push hook,
 * which answers a JSON array of rows.
 */
package com.lanlarex.tiyatir.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanlarex.tiyatir.AppDriver;
import com.lanlarex.tiyatir.fragment.movie.SPMoviePlayerFragment;
import com.lanlarex.tiyatir.helper.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Push on the phone makers' ROMs, for a signed-in user (id 1), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    public static class XiaomiPhone extends AppDriver.Phone {
        public XiaomiPhone() {
            super("Xiaomi");
        }
    }

    public static class HuaweiPhone extends AppDriver.Phone {
        public HuaweiPhone() {
            super("HUAWEI");
        }
    }

    @Before
    public void signedIn() {
        stub("POST", "reset");
        SPUtils.setLocalData("lang", 1);
        SPUtils.setLocalData("user_id", 1);
    }

    @After
    public void closeApp() {
        AppDriver.top().finish();
        AppDriver.settle(100);
    }

    @Test
    @Config(application = XiaomiPhone.class)
    public void xiaomiPhoneReportsItsRegistrationIdWithTheBrand() {
        AppDriver.launch();
        // The registration report may arrive after launch returns, so the test polls until the
        // hook stops answering an empty array "[]" instead of reading once.
        AppDriver.settleUntil(() -> !stub("GET", "push").equals("[]"));
        JsonArray push = JsonParser.parseString(stub("GET", "push")).getAsJsonArray();

        assertEquals(1, push.size());
        JsonObject row = push.get(0).getAsJsonObject();
        assertEquals("xiaomi", row.get("brand").getAsString());
        assertEquals(1, row.get("user_id").getAsInt());
        assertFalse(row.get("register_id").getAsString().isEmpty());
    }

    @Test
    @Config(application = HuaweiPhone.class)
    public void otherRomRegistersNothing() {
        AppDriver.launch();
        // Read straight after launch with no wait, so this only shows that nothing had been
        // reported by then.
        assertEquals("[]", stub("GET", "push"));
    }

    /** Mi Push delivers the tap on its notification to the app's receiver; the link opens after 2 s. */
    @Test
    @Config(application = XiaomiPhone.class)
    public void clickedXiaomiNotificationOpensTheFilmsPlayer() {
        AppDriver.launch();
        assertTrue(AppDriver.push("{\"push_url\": \"/movie/movie?id=1\"}"));

        assertTrue(AppDriver.topFragment() instanceof SPMoviePlayerFragment);
        assertNotNull(AppDriver.find("Silk Road - Season 1"));
        assertNotNull(AppDriver.find("All 2 episodes"));
    }

    /**
     * Maps a hook name to a path under /_stub/: stub("GET", "push") requests GET /_stub/push, with
     * null for the last two arguments.
     */
    private static String stub(String method, String hook) {
        return AppDriver.http(method, "/_stub/" + hook, null, null);
    }
}
