/*
 * Runs the Videos tab as user 1 against the backend stub: list order, swipe and end-of-clip
 * advance, a return from full screen, and the live screen's like sync. Setup resets the stub,
 * stores the user in local data, marks the prompts seen, launches and taps the tab. The helpers
 * search shown views under the top activity's decor view; until polls the app in 500 ms steps and
 * asserts with the screen dump. Like counts are checked on the server through api as well as on
 * screen.
 */
package com.lanlarex.tiyatir.view.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lanlarex.tiyatir.AppDriver;
import com.lanlarex.tiyatir.activity.SPFullscreenPlayerActivity;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPUser;
import com.lanlarex.tiyatir.view.svideo.SPShortVideoPlayerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/** The live tab ("Videos") of a logged-in user: categories, short-video lists, their players, live screens. */
@RunWith(RobolectricTestRunner.class)
public class LiveTabTest {
    @Before
    public void onTheLiveTab() throws IOException {
        BackendServer.start();
        api("/_stub/reset", "");
        // Both the id and the user object are stored, so the app starts signed in without a login
        // screen.
        SPUser user = new SPUser();
        user.id = 1;
        SPUtils.setLocalData("lang", 0);
        SPUtils.setLocalData("user_id", user.id);
        SPUtils.setLocalData("user", user);
        AppDriver.promptsSeen(); // a swipe drags in the window on top, which would be a prompt's
        AppDriver.launch();
        // exact keeps only a view whose whole text is "Videos", so a longer text that contains the
        // word is not tapped.
        AppDriver.tap(exact("Videos"));
    }

    @Test
    public void aListsDetailShowsItsVideosInOrderAndTheNextPlaysAfterASwipeOrAtTheEnd() {
        assertNotNull(exact("Recommended"));
        assertNotNull(exact("Nature"));
        AppDriver.tap(exact("City"));
        AppDriver.tap(exact("City walks"));
        // The screen dump keeps view order, so increasing indexes prove the list order; first > 0
        // also fails when the title is missing, where indexOf gives -1.
        String screen = AppDriver.screen();
        int first = screen.indexOf("Morning in the bazaar"), second = screen.indexOf("Night market");
        assertTrue(screen, first > 0 && second > first && screen.indexOf("Old town lanes") > second);

        AppDriver.tap(exact("Morning in the bazaar"));
        until(() -> playing("Morning in the bazaar"));
        SPShortVideoPlayerItem morning = player("Morning in the bazaar");
        AppDriver.swipeUp();
        // A swipe up moves to the next clip, and the previous clip's player must stop.
        until(() -> playing("Night market"));
        assertFalse(morning.playerManager.isPlaying());

        player("Night market").playerManager.seekTo(119_000); // to its end: the one after it plays
        until(() -> playing("Old town lanes"));
    }

    /** A clip playing is shown full screen; back returns to the list's player, where it plays on. */
    @Test
    public void aClipPlaysOnAfterFullScreen() {
        AppDriver.tap(exact("City"));
        AppDriver.tap(exact("City walks"));
        AppDriver.tap(exact("Morning in the bazaar"));
        until(() -> playing("Morning in the bazaar"));
        assertTrue(AppDriver.tap("Full screen"));
        assertTrue(AppDriver.top() instanceof SPFullscreenPlayerActivity);
        AppDriver.back();
        until(() -> playing("Morning in the bazaar"));
    }

    @Test
    public void aPreviewOpensTheLiveScreenWhereLikesAreSyncedAndTheServersCountShown() throws IOException {
        AppDriver.tap("Watch live");
        // Waits until a live item is shown and its player is playing; the cast is safe once the
        // list is non-empty.
        until(() -> !shown(SPVideoLivePlayerItem.class).isEmpty() && ((SPVideoLivePlayerItem) shown(SPVideoLivePlayerItem.class).get(0)).playerManager.isPlaying());
        AppDriver.settle(2000); // the sync the start of playing sends, answered
        SPVideoLivePlayerItem live = (SPVideoLivePlayerItem) shown(SPVideoLivePlayerItem.class).get(0);
        // The count is read from the server after the start-of-play sync, so the expected total
        // below starts from it.
        int id = live.list.id, before = likes(id);

        AppDriver.tap(live.controlView.likeBtn);
        AppDriver.tap(live.controlView.likeBtn);
        api("/api", "api=svideo@list.sync-like&id=" + id + "&count=5"); // another user's likes
        // Two taps plus the 5 synced likes from elsewhere: for a count of 10 before, the label and
        // the server must both reach 17.
        until(() -> live.controlView.hotLabelView.textView.getText().toString().equals(String.valueOf(before + 7)));
        assertEquals(before + 7, likes(id));
        AppDriver.settle(3000); // the hearts have floated away
        // Each tap adds floating heart views; after 3 s of app time all of them must be removed.
        assertEquals(0, live.controlView.loveView.getChildCount());
    }

    /** Lets the app run (at most 20 s of its time) until the condition holds, then asserts it. */
    static void until(BooleanSupplier done) {
        // 40 rounds of 500 ms give at most 20 s of app time; the final assert's message is the
        // screen dump, for reading a failure.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) AppDriver.settle(500);
        assertTrue(AppDriver.screen(), done.getAsBoolean());
    }

    /** The shown text view whose whole text is the given one. */
    static View exact(String text) {
        // Returns the first match in pre-order, or null when none is shown.
        for (View v : shown(TextView.class)) if (((TextView) v).getText().toString().equals(text)) return v;
        return null;
    }

    static SPShortVideoPlayerItem player(String name) {
        for (View v : shown(SPShortVideoPlayerItem.class))
            if (((SPShortVideoPlayerItem) v).video.name.equals(name)) return (SPShortVideoPlayerItem) v;
        return null;
    }

    static boolean playing(String name) {
        return player(name) != null && player(name).playerManager.isPlaying();
    }

    static List<View> shown(Class<?> type) {
        List<View> found = new ArrayList<>();
        collect(AppDriver.top().getWindow().getDecorView(), type, found);
        return found;
    }

    private static void collect(View v, Class<?> type, List<View> found) {
        // A view that is not shown prunes its whole subtree from the search.
        if (!v.isShown()) return;
        if (type.isInstance(v)) found.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, found);
    }

    /** The list's like count on the server. */
    static int likes(int id) {
        // Reads like_count from the data object of the server's answer for the one list with this
        // id.
        return JsonParser.parseString(api("/api", "api=svideo@list.one&filter[id]=" + id))
                .getAsJsonObject().getAsJsonObject("data").get("like_count").getAsInt();
    }

    static String api(String path, String form) {
        return AppDriver.http("POST", path, form, null);
    }
}
