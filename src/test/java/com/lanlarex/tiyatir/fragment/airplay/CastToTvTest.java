package com.lanlarex.tiyatir.fragment.airplay;

import static com.lanlarex.tiyatir.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.lanlarex.tiyatir.AppDriver;
import com.lanlarex.tiyatir.fragment.common.SPSettingFragment;
import com.lanlarex.tiyatir.helper.SPPlayerManager;
import com.lanlarex.tiyatir.helper.SPTVUtils;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.ralbebex.jaltatia.JaltaTia;
import com.ralbebex.jaltatia.control.DlnaControllerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import stubs.renderer.TvRenderer;

/**
 * Casting to a TV: a VIP user (the test pays its own order) taps the film player's TV button, the
 * device sheet opens and the licence server's refusal ends the search. Behind the licence check, the
 * TV stand-in is reported as discovery reports a device and picked from the sheet: the cast screen
 * shows its position and its buttons reach it; a short video's TV button casts that clip.
 */
@RunWith(RobolectricTestRunner.class)
public class CastToTvTest {

    private TvRenderer tv;

    @Before
    public void setUp() throws Exception {
        // The SDK and SPTVUtils are process-wide singletons: each test starts from a fresh SDK.
        JaltaTia.instance = null;
        SPTVUtils.getInstance().jaltaTia = null;
        // The stub backend is reset before each test and again in tearDown, so no test sees
        // another test's orders or logs.
        AppDriver.http("POST", "/_stub/reset", null, null);
        SPUtils.setLocalData("lang", 0);
        SPUtils.setLocalData("user_id", 1);
    }

    /** A VIP user (the test pays its own order) opens a film and taps the player's TV button. */
    private static void tapFilmPlayersTvButton() throws Exception {
        // The last argument is the user the call is made for: user 1, as set in setUp. Paying this
        // order is what makes the user a VIP.
        String buy = AppDriver.http("POST", "/api", "api=vip@rule.buy&id=1", "1");
        // The order id is read from the buy answer's order_id, and the stub marks that order paid.
        AppDriver.http("POST", "/_stub/pay?order_id=" + JsonParser.parseString(buy).getAsJsonObject().get("order_id").getAsString(), null, null);
        // Today's update prompt and the teen-mode hint were seen before: the start-up prompts go
        // on to the VIP greeting, which loads the VIP state the TV button checks.
        SPUtils.setLocalData("update_time", SPUtils.getTimestamp());
        SPUtils.setLocalData(SPSettingFragment.teenModeNotifyKey, 1);
        AppDriver.launch();
        // Waiting for the VIP greeting means the VIP state is loaded before the film is tapped.
        // Otherwise the TV button would not open the device sheet.
        until(() -> AppDriver.find("Congratulations, you got VIP!") != null);
        assertTrue(AppDriver.tap("Silk Road - Season 1"));
        until(() -> AppDriver.find("All 2 episodes") != null); // the TV button waits for the episodes
        // The player's controls hide a while after they show, and a tap on the player shows them.
        until(() -> AppDriver.find("[ic_tv]") == null);
        AppDriver.tap(SPPlayerManager.getMoviePlayer(AppDriver.top()).controlView);
        assertTrue(AppDriver.tap("[ic_tv]"));
    }

    /** The TV stand-in, reported as discovery reports a device it found, is picked from the sheet. */
    private void pickTv() throws Exception {
        tv = new TvRenderer(0, "Living Room TV");
        // Discovery is not running without a licence (see the first test), so the one device is
        // handed straight to the listener that discovery would call.
        SPTVUtils.getInstance().onDeviceListChanged(Collections.singletonList(DlnaControllerTest.device(tv)));
        AppDriver.settle();
        assertTrue(AppDriver.tap("Living Room TV"));
        // Later assertions read the renderer's URI and state, so picking counts as done only once
        // the renderer plays.
        until(() -> "PLAYING".equals(tv.state));
    }

    @After
    public void tearDown() throws Exception {
        // Casting ends, as the cast screen's offline button ends it, and the app's screens close:
        // the polling and the EventBus subscribers are static, they must not reach later tests.
        if (SPTVUtils.getInstance().jaltaTia != null) SPTVUtils.getInstance().disconnect();
        AppDriver.top().finish();
        AppDriver.settle(100);
        // Only pickTv sets tv, so the first test has no renderer to stop.
        if (tv != null) tv.stop();
        AppDriver.http("POST", "/_stub/reset", null, null);
    }

    @Test
    public void tvButtonOpensSheetLogsCastAndLicenceRefusalEndsSearch() throws Exception {
        tapFilmPlayersTvButton();
        // The licence refusal is logged under AopInit. Waiting for that log makes get(0) below
        // safe to read.
        until(() -> !ShadowLog.getLogsForTag("AopInit").isEmpty());
        // The cast screen's log reaches the log sink on this machine (a batch every 5 s).
        until(() -> logs().contains("投屏视频:Silk Road - Season 1"));

        assertTrue(ShadowLog.getLogsForTag("AopInit").get(0).msg.contains("no casting licence"));
        assertFalse(JaltaTia.instance.isAuthorized());
        // Discovery has stopped even though the sheet still says "Searching...".
        assertFalse(JaltaTia.instance.discoveryManager.running);
        assertNotNull(AppDriver.find("Choose a TV"));
        assertNotNull(AppDriver.find("Searching..."));
    }

    @Test
    public void castScreenFollowsAndControlsTheTv() throws Exception {
        tapFilmPlayersTvButton();
        pickTv();

        // The TV must receive the same URL that the app's play config holds.
        assertEquals(SPTVUtils.getInstance().playConfig.url, tv.uri);
        SPAirplayFragment screen = SPTVUtils.getInstance().airplayFragment;
        assertEquals("Silk Road - Season 1 - 1", screen.titleTextView.getText().toString());

        AppDriver.tap(screen.playPause);
        until(() -> "PAUSED_PLAYBACK".equals(tv.state));
        int paused = tv.position();
        AppDriver.tap(screen.next);
        // Next moves the TV 22 s on from the paused position, e.g. from 5 s to 27 s.
        until(() -> tv.position() == paused + 22);
        // stringForTime takes milliseconds: 27 s becomes 27 000 ms.
        String shown = SPUtils.stringForTime((paused + 22) * 1000);
        until(() -> shown.equals(screen.currentTime.getText().toString()));
        assertEquals("1:00:00", screen.totalTime.getText().toString());

        AppDriver.tap(screen.volumeUp);
        until(() -> tv.volume == 35);
        AppDriver.tap(screen.playPause);
        until(() -> "PLAYING".equals(tv.state));
    }

    @Test
    public void shortVideosTvButtonCastsItsClip() throws Exception {
        AppDriver.launch();
        AppDriver.tap("Videos");
        AppDriver.tap("Nature");
        AppDriver.tap("Wild places");
        AppDriver.tap("Heavenly lake");
        assertTrue(AppDriver.tap("[ic_tv]"));
        pickTv();

        // The URI is the assertion's message, so a failure shows what was cast.
        assertTrue(tv.uri, tv.uri.endsWith("/media/video-21.mp4"));
    }

    private static String logs() {
        return AppDriver.http("GET", "/_stub/logs", null, null);
    }
}
