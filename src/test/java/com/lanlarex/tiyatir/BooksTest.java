/*
 * Drives the app in Robolectric as signed-in user 1, who opens books from the Books tab, and
 * checks the result on the shared audio player, the screen, the player service's notification and
 * the reader's web view. setUp resets the backend stub and pauses the player singleton before each
 * test, and openBook stores the language and user before launching. Time moves by idling the main
 * looper, which is how a chapter's end and a trial's limit are reached. The shown helpers search
 * every window's view tree and keep the last shown match.
 */
package com.lanlarex.tiyatir;

import static com.lanlarex.tiyatir.AppDriver.find;
import static com.lanlarex.tiyatir.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import com.google.gson.JsonParser;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPAudioPlayer;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPBookChapter;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.service.SPTiyatirPlayerService;
import com.lanlarex.tiyatir.view.common.SPMiniAudioPlayerIcon;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;


/** The book jobs: the audio player and its chapters, a trial, the player service, the reader, the mini player. */
@RunWith(RobolectricTestRunner.class)
public class BooksTest {
    /**
     * Fetched again in setUp; the tests assert on its state, playIndex, playRange and playConfig
     * fields directly.
     */
    SPAudioPlayer player;

    @Before
    public void setUp() throws Exception {
        // Server-side changes made by one test, such as the VIP order paid in the download test,
        // are meant to start over here.
        http("/_stub/reset");
        // The app's audio player outlives an app of the host: each test's app starts with nothing playing.
        player = SPAudioPlayer.getInstance(RuntimeEnvironment.getApplication());
        // Pausing comes before clearing the list id, so a chapter still playing from the previous
        // test stops.
        player.pause();
        player.playListId = "";
    }

    /** A signed-in user (the data's user 1, not VIP) taps a book in the Books tab. */
    static void openBook(String name) {
        // Both values must be stored before launch so that the app starts in language 0 with user
        // 1 signed in.
        SPUtils.setLocalData("lang", 0);
        SPUtils.setLocalData("user_id", 1);
        AppDriver.launch();
        tap("Books");
        AppDriver.swipeUp();
        // tap returns false when no shown view carries the title, so the assertion fails the test
        // when the book is not in view after the swipe.
        assertTrue(tap(name));
    }

    @Test
    public void tappedBookPlaysItsChaptersInTurn() {
        openBook("Tales of the Taklamakan");
        assertNotNull(find("Tales of the Taklamakan 1. The well"));
        assertEquals(SPConstant.PlayerState.Playing, player.state);
        assertTrue(player.player.isPlaying());
        assertTrue(player.playConfig.url.endsWith("/media/chapter-1001.mp3"));

        tap("[ic_book_next]");
        assertNotNull(find("Tales of the Taklamakan 2. The sandstorm"));
        assertTrue(player.playConfig.url.endsWith("/media/chapter-1002.mp3"));
        assertTrue(player.player.isPlaying());

        tap("[ic_book_prev]");
        assertNotNull(find("Tales of the Taklamakan 1. The well"));
        tap("[ic_book_prev]"); // nothing before the first chapter
        assertEquals(0, player.playIndex);

        // A chapter played to its end goes on to the next one.
        idle(Duration.ofMinutes(2));
        // Runs the UI work that the chapter's completion posted, so the title and state below are
        // those of chapter 2.
        AppDriver.settle();
        assertNotNull(find("Tales of the Taklamakan 2. The sandstorm"));
        assertEquals(SPConstant.PlayerState.Playing, player.state);

        tap("Chapters");
        assertTrue(tap("3. The oasis"));
        assertNotNull(find("Tales of the Taklamakan 3. The oasis"));
        assertTrue(player.playConfig.url.endsWith("/media/chapter-1003.mp3"));
    }

    @Test
    public void trialChapterStopsAtItsRangeAndOffersVip() {
        openBook("Caravan Songs");
        tap("[ic_book_next]"); // the second chapter of a VIP book is a trial for a non-VIP user
        // The trial limit is in seconds: after 62 s of idling the position must lie between 60 000
        // and 61 500 ms, so the player pauses within 1.5 s of the limit.
        assertEquals(60, player.playRange);
        assertEquals(SPConstant.PlayerState.Playing, player.state);
        assertNotNull(find("This content is for VIP members"));

        idle(Duration.ofSeconds(62));
        assertEquals(SPConstant.PlayerState.Paused, player.state);
        assertTrue(player.getCurrentTime() >= 60_000 && player.getCurrentTime() < 61_500);
        // Once the trial position is reached, play leaves the state Paused.
        tap("[ic_book_play]"); // the trial is over: play does not go on
        assertEquals(SPConstant.PlayerState.Paused, player.state);

        tap("Get VIP");
        assertNotNull(find("Not a VIP member"));
    }

    @Test
    public void notificationButtonsControlThePlayer() throws Exception {
        openBook("Tales of the Taklamakan");
        // Creating the service posts a foreground notification for the book already playing: the
        // book's name is its title and the chapter's name is its text.
        SPTiyatirPlayerService service = Robolectric.buildService(SPTiyatirPlayerService.class).create().get();
        assertEquals("Tales of the Taklamakan", shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));

        // PLAY toggles: the first send pauses the player and the second resumes it; settle lets
        // the broadcast reach the player before the state is read.
        notificationButton("tiyatir_musicnotificaion.To.PLAY").send();
        AppDriver.settle();
        assertEquals(SPConstant.PlayerState.Paused, player.state);
        notificationButton("tiyatir_musicnotificaion.To.PLAY").send();
        AppDriver.settle();
        assertEquals(SPConstant.PlayerState.Playing, player.state);

        notificationButton("tiyatir_musicnotificaion.To.NEXT").send();
        AppDriver.settle();
        assertEquals("2. The sandstorm", player.getCurrentMedia().name);
        assertEquals("2. The sandstorm", shadowOf(service).getLastForegroundNotification().extras.getString("android.text"));
    }

    @Test
    public void vipDownloadsAChapterAndPlaysItFromTheFile() throws Exception {
        // Buys VIP rule 1 and marks the order paid on the stub, so user 1 is VIP before the book
        // opens and the download button works.
        String order = JsonParser.parseString(http("/api?api=vip%40rule.buy&id=1")).getAsJsonObject().get("order_id").getAsString();
        http("/_stub/pay?order_id=" + order);
        openBook("Tales of the Taklamakan");
        tap("[ic_book_download]");
        assertTrue(tap("2"));
        // Polls at most 20 times with 500 ms of app time each, about 10 s, until book 1 has a
        // downloaded chapter; get(0) below throws if none arrived.
        for (int i = 0; i < 20 && SPBookChapter.getTable().downloaded(1).isEmpty(); i++) AppDriver.settle(500);
        SPBookChapter saved = SPBookChapter.getTable().downloaded(1).get(0);
        assertEquals(1002, saved.id);
        assertTrue(new File(saved.localPath).isFile());

        tap("[ic_book_next]");
        // A downloaded chapter plays from its local file path rather than from its server URL.
        assertEquals(saved.localPath, player.playConfig.url);
        assertEquals(SPConstant.PlayerState.Playing, player.state);
    }

    /** The player's media changes while a test listens. */
    int mediaChanges;

    /**
     * Counts only media-change messages; the bus delivers to this object only while it is
     * registered in the reader test.
     */
    @Subscribe
    public void onSPMessage(SPMessage message) {
        if (message.type == SPConstant.MessageType.AudioPlayerUpdateMedia) mediaChanges++;
    }

    @Test
    public void readerShowsTheChapterTextInItsSettings() {
        EventBus.getDefault().register(this);
        openBook("Poems of Spring");
        EventBus.getDefault().unregister(this);
        // Registration spans only openBook, so this count covers launching and opening the book.
        assertEquals(1, mediaChanges); // the fetched book is loaded once
        assertNotNull(find("Poems of Spring 1. Rain"));
        assertTrue(page().contains("<p>Rain on the poplars,</p><p>rain on the road home.</p>"));
        assertTrue(page().contains("url('file:///android_res/font/ukij_tuz_tom.ttf')"));
        assertEquals(SPConstant.PlayerState.Paused, player.state); // a text book has nothing to play

        tap("[ic_book_reader_setting]");
        // shown matches the tag string, so the swatch must carry its color as its tag.
        AppDriver.tap(shown("#1f2022")); // the dark background swatch
        assertTrue(page().contains("background-color:#1f2022"));
        assertTrue(page().contains("color:#d0d3d8 !important"));
    }

    @Test
    public void miniPlayerOpensTheBookLastPlayed() {
        // Moving to chapter 2 before going back is what makes playIndex 1 the value the mini
        // player must restore.
        openBook("Tales of the Taklamakan");
        tap("[ic_book_next]");
        AppDriver.back();
        View icon = shown(SPMiniAudioPlayerIcon.class);
        AppDriver.tap(icon);
        AppDriver.until(() -> find("Tales of the Taklamakan 2. The sandstorm") != null); // the book's data comes from the server
        assertEquals(1, player.playIndex);
        assertEquals(SPConstant.PlayerState.Playing, player.state);
    }

    /** POSTs to the backend stand-in as user 1. */
    static String http(String path) {
        return AppDriver.http("POST", path, null, "1");
    }

    /**
     * Advances the main looper's clock by d and runs every task that comes due, such as playback
     * progress and completion.
     */
    static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** The button's intent as the service's notification holds it. */
    static PendingIntent notificationButton(String action) {
        // Action and request code must match the service's own intent; with FLAG_NO_CREATE a
        // missing one makes this return null and send then throws.
        return PendingIntent.getBroadcast(RuntimeEnvironment.getApplication(), 30010, new Intent(action), PendingIntent.FLAG_NO_CREATE);
    }

    /** The HTML the reader's web view shows. */
    static String page() {
        // Reads the last HTML loaded with a base URL, so after a settings change it reflects the
        // reloaded page.
        return shadowOf((WebView) shown(WebView.class)).getLastLoadDataWithBaseURL().data;
    }

    /** The shown view, in the windows of the app, that is of the class or has the tag. */
    static View shown(Object classOrTag) {
        // Later windows override earlier ones, so a view in a dialog window wins over the same
        // match in the activity below it.
        View found = null;
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            View v = shown(w, classOrTag);
            if (v != null) found = v;
        }
        return found;
    }

    static View shown(View v, Object classOrTag) {
        // A view that is not shown hides its whole subtree, so nothing under it can match.
        if (!v.isShown()) return null;
        // && binds tighter than ||: a view matches when its tag equals the argument, or when the
        // argument is a Class the view is an instance of.
        View found = classOrTag.equals(v.getTag()) || classOrTag instanceof Class && ((Class<?>) classOrTag).isInstance(v) ? v : null;
        // Matches in later children and in descendants replace the view's own match, so the result
        // is the last match in pre-order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = shown(((ViewGroup) v).getChildAt(i), classOrTag);
                if (f != null) found = f;
            }
        }
        return found;
    }
}
