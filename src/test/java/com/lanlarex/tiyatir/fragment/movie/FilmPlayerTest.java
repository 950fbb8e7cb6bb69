package com.lanlarex.tiyatir.fragment.movie;

import static com.lanlarex.tiyatir.AppDriver.topFragment;
import static com.lanlarex.tiyatir.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.lanlarex.tiyatir.AppDriver;
import com.lanlarex.tiyatir.UserJobsTest;
import com.lanlarex.tiyatir.activity.SPFullscreenPlayerActivity;
import com.lanlarex.tiyatir.activity.SPHomeActivity;
import com.lanlarex.tiyatir.general.SPApplication;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPPlayer;
import com.lanlarex.tiyatir.helper.SPPlayerManager;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPMovie;
import com.lanlarex.tiyatir.model.SPPlayConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.wechat.WeChat;

/** The film and short-drama players, walked from the tab screen of a signed-in user (Guest, id 2). */
@RunWith(RobolectricTestRunner.class)
public class FilmPlayerTest {
    /**
     * This is where the backend serves media; play config URLs are built on it.
     */
    static final String MEDIA = "http://127.0.0.1:18360/media/";

    @Before
    public void signedIn() throws IOException {
        BackendServer.start();
        stub("POST", "reset");
        SPUtils.setLocalData("lang", 1);
        SPUtils.setLocalData("user_id", 2);
    }

    /** The app's EventBus and film player manager are static: a test's screens must not outlive it. */
    @After
    public void closeApp() {
        AppDriver.top().finish();
        AppDriver.settle(100);
    }

    @Test
    public void tappedFilmShowsItsEpisodesAndPlaysThePlayConfigUrl() {
        SPMoviePlayerFragment f = open("Silk Road - Season 1");
        assertNotNull(AppDriver.find("All 2 episodes"));
        // The first episode plays at 540 by default, as m3u8.
        assertEquals(MEDIA + "episode-101-540.m3u8", f.playConfig.url);
        // open() waits until the film plays, so the player is already ready here.
        assertEquals(Player.STATE_READY, ((SPPlayer) f.manager.currentPlayer()).getState());
    }

    /** Another episode from the list, then (in full screen) another resolution: each is a play config from the server. */
    @Test
    public void anotherEpisodeAndResolutionPlayTheirPlayConfig() {
        SPMoviePlayerFragment f = open("Silk Road - Season 1");
        // An exact match avoids other texts containing "2".
        tapExact("2");
        until(() -> f.playConfig.url.equals(MEDIA + "episode-102-540.m3u8") && f.manager.isPlaying());
        showControls(f, "[ic_full_enter]");
        assertTrue(AppDriver.tap("[ic_full_enter]"));
        assertEquals(SPConstant.PlayerMode.FullScreen, f.manager.playerMode);
        // In full screen the controls are shown again with a tap on the player.
        AppDriver.tap(f.controlView);
        assertTrue(AppDriver.tap("[ic_540]"));
        // The current resolution is shown in the primary color in the list.
        assertEquals(SPColor.primary, exact("540").getCurrentTextColor());
        tapExact("720");
        until(() -> f.playConfig.url.equals(MEDIA + "episode-102-720.m3u8") && f.manager.isPlaying());
    }

    /**
     * From the login screen's Uyghur, as a new user: full screen keeps the player (its screen turns, it
     * is not made anew), 720 and a speed are chosen there, and back returns to the player in portrait.
     */
    @Test
    public void fullScreenAfterUyghurLoginChoosesResolutionAndSpeed() {
        // With no language or user stored, the app starts signed out.
        SPUtils.deleteLocalData("lang");
        SPUtils.deleteLocalData("user_id");
        AppDriver.launch();
        UserJobsTest.askCode();
        AppDriver.tap("Enter the SMS code");
        AppDriver.type(stub("GET", "sms?phone=" + UserJobsTest.PHONE));
        AppDriver.tap("Sign in");
        // The app is already launched, so reopen is used instead of open.
        SPMoviePlayerFragment f = reopen("Silk Road - Season 1");
        showControls(f, "[ic_full_enter]");
        assertTrue(AppDriver.tap("[ic_full_enter]"));
        // The same fragment f is used after this point, so turning to landscape must not replace
        // the player.
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, AppDriver.top().getResources().getConfiguration().orientation);
        showControls(f, "[ic_540]");
        assertTrue(AppDriver.tap("[ic_540]"));
        tapExact("720");
        until(() -> f.playConfig.url.equals(MEDIA + "episode-101-720.m3u8") && f.manager.isPlaying());
        showControls(f, "[ic_speed_1]");
        assertTrue(AppDriver.tap("[ic_speed_1]"));
        // The speed chosen here is 1.5×: 10 s of looper time moves the position 15 000 ms, within
        // 100 ms.
        long at = f.manager.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(at + 15_000, f.manager.getCurrentPosition(), 100);
        AppDriver.back();
        assertEquals(Configuration.ORIENTATION_PORTRAIT, AppDriver.top().getResources().getConfiguration().orientation);
        // Back first leaves full screen and stays in the film player.
        assertEquals(SPConstant.PlayerMode.Normal, f.manager.playerMode);
        assertNotNull(AppDriver.find("All 2 episodes"));
    }

    @Test
    public void likeTogglesAndASecondLikeIsAnsweredAlreadyLiked() {
        SPMoviePlayerFragment f = open("Silk Road - Season 1");
        assertTrue(AppDriver.tap("Favorites"));
        until(() -> f.movie.is_liked && AppDriver.find("[ic_bg_container_smalllist_select]") != null);
        // A copy of the film that missed the like likes it again: the server answers rc -2, the copy reads liked.
        SPMovie copy = new SPMovie();
        copy.id = f.movie.id;
        copy.like(liked -> {});
        until(() -> copy.is_liked);
        // A second tap on the original film unlikes it.
        assertTrue(AppDriver.tap("Favorites"));
        until(() -> !f.movie.is_liked && AppDriver.find("[ic_bg_container_smalllist]") != null);
    }

    /** A VIP film's second episode is a 60 s trial: at its end the VIP ad plays, then the purchase offer. */
    @Test
    public void trialClipEndsInThePurchaseOffer() {
        SPMoviePlayerFragment f = open("The Old Bazaar");
        tapExact("2");
        // play_range is the trial length in seconds.
        until(() -> f.playConfig.play_range == 60 && f.manager.isPlaying());
        assertNotNull(AppDriver.find("Get VIP to watch every episode"));
        // 61 s of looper time runs past the 60 s trial's end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        until(() -> f.manager.adMode && f.manager.isPlaying());
        // The VIP ad is given 16 s to end before the offer is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        AppDriver.settle();
        assertNotNull(AppDriver.find("The preview has ended. Get VIP to keep watching"));
    }

    /** A film asking for a share plays 60 s, then offers the share; the share reaches WeChat, whose answer (sent) unlocks it. */
    @Test
    public void shareCompleteUnlocksTheFilm() {
        WeChat.install();
        SPMoviePlayerFragment f = open("Silk Road - Season 2");
        // The film plays only 60 s until it is shared.
        assertEquals(60, f.manager.playRange);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        until(() -> AppDriver.find("Share to Moments") != null);
        assertTrue(AppDriver.tap("Share to Moments"));
        until(() -> WeChat.asked() != null && WeChat.asked().endsWith(" to Moments?"));
        assertTrue(WeChat.answer());
        // A play range of 0 means no limit: the film is unlocked.
        until(() -> f.manager.playRange == 0 && f.manager.isPlaying());
    }

    /** The film's player ad links to a short drama, which opens in the short drama player under its name. */
    @Test
    public void playerAdOpensTheShortDramaItLinksTo() {
        SPMoviePlayerFragment f = open("Silk Road - Season 1");
        // The ad row (the list's first) has no size here (its image never loads), so it is clicked, not touched.
        f.itemRecyclerView.getLayoutManager().findViewByPosition(0).performClick();
        until(() -> topFragment() instanceof SPShortPlayerFragment);
        assertEquals("Apricot Season", ((SPShortPlayerFragment) topFragment()).movieName.getText().toString());
    }

    /** Casting is for VIPs; a VIP's TV button reaches the TV search (SPTVUtils.play). */
    @Test
    public void tvButtonReachesTheTvSearchForAVip() throws IOException {
        open("Silk Road - Season 1");
        // The user is not a VIP yet, so casting is refused with a prompt.
        assertTrue(AppDriver.tap("Cast to TV"));
        assertNotNull(AppDriver.find("Casting to a TV is for VIP members"));
        assertTrue(AppDriver.tap("[ic_close]"));
        String order = api("vip@rule.buy&id=1").replaceAll(".*\"order_id\":\"(\\w+)\".*", "$1");
        stub("POST", "pay?order_id=" + order);
        // The app must see the VIP status before the button is tapped again.
        until(SPUtils::isVip);
        assertTrue(AppDriver.tap("Cast to TV"));
        assertNotNull(AppDriver.find("Choose a TV"));
        assertNotNull(AppDriver.find("Searching..."));
    }

    /** The full-screen activity, started as the short-video player starts it, plays its config in landscape until back. */
    @Test
    public void fullscreenActivityPlaysItsConfigInLandscape() {
        AppDriver.launch();
        SPPlayConfig config = new SPPlayConfig();
        config.url = MEDIA + "video-11.mp4";
        // The config starts at 30 000 ms, so "00:3" matches a shown time from 00:30 to 00:39.
        config.target_time = 30_000;
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("config", config);
        SPUtils.startActivity(SPFullscreenPlayerActivity.class, extras);
        AppDriver.settle();
        assertTrue(AppDriver.top() instanceof SPFullscreenPlayerActivity);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, AppDriver.top().getResources().getConfiguration().orientation);
        // A tap shows the full-screen controls.
        AppDriver.tap(AppDriver.top().getWindow().getDecorView());
        assertNotNull(AppDriver.find("00:3"));
        assertNotNull(AppDriver.find("[ic_full_exit]"));
        assertTrue(AppDriver.tap("[ic_back_white]"));
        assertTrue(AppDriver.top() instanceof SPHomeActivity);
    }

    @Test
    public void reportPostsAComment() throws IOException {
        open("Silk Road - Season 1");
        assertTrue(AppDriver.tap("More"));
        assertTrue(AppDriver.tap("Report"));
        assertTrue(AppDriver.tap("Harmful content"));
        until(() -> comments().contains("Harmful content"));
        assertTrue(comments().contains("Silk Road - Season 1"));
        assertTrue(comments().contains("\"model\":\"comment@report\""));
    }

    @Test
    public void lastEpisodeAndPositionAreRemembered() {
        SPMoviePlayerFragment f = open("Silk Road - Season 1");
        tapExact("2");
        until(() -> f.playConfig.url.contains("episode-102") && f.manager.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        AppDriver.back();
        SPMoviePlayerFragment again = reopen("Silk Road - Season 1");
        // playIndex counts from 0: 1 is the second episode.
        assertEquals(1, again.playIndex);
        // The 30 s played before leaving must be kept.
        assertTrue(again.manager.getCurrentPosition() >= 30_000);
    }

    /** A short drama's episode that ends pages on to the next one, which plays. */
    @Test
    public void shortDramaPagesToTheNextEpisode() {
        AppDriver.launch();
        tapExact("Short");
        AppDriver.swipeUp();
        assertTrue(AppDriver.tap("Love in Kashgar"));
        SPShortPlayerFragment f = (SPShortPlayerFragment) topFragment();
        List<SPPlayerManager> playing = SPApplication.app().playerManagerList;
        // Only one player exists at a time. Its title is the episode number.
        until(() -> playing.size() == 1 && playing.get(0).isPlaying() && "1".equals(playing.get(0).title));
        // 121 s of looper time lets the first episode end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        until(() -> f.currentPlayIndex == 1 && playing.size() == 1 && playing.get(0).isPlaying() && "2".equals(playing.get(0).title));
    }

    /** Launches the app, taps the film on the tab screen and waits until it plays. */
    static SPMoviePlayerFragment open(String film) {
        AppDriver.launch();
        return reopen(film);
    }

    /**
     * The player's controls, freshly shown to tap the one with this icon: they hide a while after they
     * show (a tap as they fade is lost), and a tap on the player shows them.
     */
    static void showControls(SPMoviePlayerFragment f, String icon) {
        until(() -> AppDriver.find(icon) == null);
        AppDriver.tap(f.controlView);
    }

    static SPMoviePlayerFragment reopen(String film) {
        assertTrue(AppDriver.tap(film));
        SPMoviePlayerFragment f = (SPMoviePlayerFragment) topFragment();
        // The play config comes from the server, and play starts after it arrives.
        until(() -> f.playConfig != null && f.manager.isPlaying());
        return f;
    }

    /** The shown text view (of any window, the topmost) whose text is exactly this. */
    static TextView exact(String text) {
        TextView[] found = new TextView[1];
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) exact(w, text, found);
        // This fails with the text as its message when nothing matches.
        assertNotNull(text, found[0]);
        return found[0];
    }

    static void exact(View v, String text, TextView[] found) {
        if (!v.isShown()) return;
        // The last match in window and tree order wins: the topmost.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) found[0] = (TextView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) exact(((ViewGroup) v).getChildAt(i), text, found);
    }

    static void tapExact(String text) {
        AppDriver.tap(exact(text));
    }

    static String comments() {
        return stub("GET", "comments");
    }

    /** An api call of the signed-in user, as the app makes it. */
    static String api(String form) {
        return AppDriver.http("POST", "/api", "api=" + form, "2");
    }

    static String stub(String method, String hook) {
        return AppDriver.http(method, "/_stub/" + hook, null, null);
    }
}
