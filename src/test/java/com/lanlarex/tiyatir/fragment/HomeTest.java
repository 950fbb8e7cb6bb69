/*
 * Checks the home tab of a signed-in user against the test backend. signedIn starts the backend,
 * resets it and writes lang and user_id as strings into the app's tiyatir_local_data preferences;
 * up resets the backend again after each test. stub posts to /_stub hooks: down?seconds=60 makes
 * requests fail and down?seconds=0 restores them, which exposes the cache and page retries. listOf
 * climbs from a found view to its SPRecyclerView so tests can read the adapter's data, and waitFor
 * polls for startup prompts, which appear only after a delay.
 */
package com.lanlarex.tiyatir.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.lanlarex.tiyatir.AppDriver;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPMovie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.backend.BackendServer;

/** The home tab and what it opens, for a signed-in user, from SPHomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void signedIn() {
        BackendServer.start();
        stub("reset");
        // What phone login leaves behind: the language and the user (demo, id 1).
        RuntimeEnvironment.getApplication().getSharedPreferences("tiyatir_local_data", Context.MODE_PRIVATE).edit()
                .putString("lang", "1").putString("user_id", "1").commit();
    }

    @After
    public void up() {
        stub("reset");
    }

    @Test
    public void homeBlocksComeFromTheServerAndFromTheCacheWhenItIsDown() {
        AppDriver.launch();
        // The banner shows the server's poster, loaded in its image ([ImageView]: a tappable image of no resource).
        for (String block : new String[]{"Home", "Books", "[ImageView]", "Cloudy", "Popular", "The Old Bazaar"}) {
            assertNotNull(block, AppDriver.find(block));
        }
        SPRecyclerView list = listOf(AppDriver.find("Popular"));
        // The first row object is kept to tell whether a refresh rebuilds the blocks.
        Object shown = list.adapter.getData().get(0);

        stub("down?seconds=60");
        AppDriver.swipeDown(); // pull to refresh
        assertNotNull(AppDriver.find("Popular"));
        // The refresh fails at the server, yet the rows are new objects, so they were rebuilt from
        // cached data.
        assertNotSame("the blocks are read again, from the cache", shown, list.adapter.getData().get(0));

        // The startup prompts follow: no update (the server has this version), teen mode first.
        stub("down?seconds=0");
        assertTrue(waitFor("Turn on teen mode"));
        assertNull(AppDriver.find("New version available"));
    }

    @Test
    public void anOlderInstallIsOfferedTheUpdateAndDownloadsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Setting the installed version code to 0, below the server's version, makes the app offer
        // the update.
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.setLongVersionCode(0);
        AppDriver.launch();
        assertTrue(waitFor("New version available"));
        AppDriver.tap("Download");
        File apk = new File(SPUtils.storagePath("Apk") + "main.apk");
        // Polls up to 40 times, 250 ms each, stopping as soon as the dialog is gone; 64 * 1024 is
        // the expected length of the downloaded main.apk.
        for (int i = 0; i < 40 && AppDriver.find("New version available") != null; i++) AppDriver.settle(250);
        assertNull("the dialog closes for the installer", AppDriver.find("New version available"));
        assertEquals(64 * 1024, apk.length());
    }

    @Test
    public void aSearchKeepsItsKeywordAndClearEmptiesTheHistory() {
        AppDriver.launch();
        AppDriver.tap("[ic_bg_container_search]");
        AppDriver.settle(1000); // the box takes the focus
        assertTrue(AppDriver.type("Caravan"));
        AppDriver.tap("[ic_bg_container_search]");
        assertNotNull(AppDriver.find("Caravan Nights"));
        // After one search, the history holds only that keyword.
        assertEquals("Caravan", SPUtils.getLocalData("search_history"));
        AppDriver.tap("[ic_search_close]");
        AppDriver.type("Winter");
        // the keyboard's search key, as a keyboard sends it: an action with no key event
        AppDriver.focused().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.settle();
        AppDriver.tap("[ic_search_close]");
        AppDriver.tap("Caravan"); // a keyword of the history searches again
        // Trace: Caravan, then Winter gives "Winter;Caravan"; searching Caravan again from the
        // history moves it to the front without a second copy, giving "Caravan;Winter".
        assertEquals("newest first, once each", "Caravan;Winter", SPUtils.getLocalData("search_history"));

        AppDriver.back();
        AppDriver.tap("[ic_bg_container_search]");
        assertNotNull(AppDriver.find("Search history"));
        assertNotNull(AppDriver.find("Caravan"));
        AppDriver.tap("Clear");
        AppDriver.tap("Yes");
        // Clearing removes the key, so getLocalData returns null.
        assertNull(SPUtils.getLocalData("search_history"));
        assertNull(AppDriver.find("Search history"));
        assertNotNull(AppDriver.find("Trending searches"));
    }

    @Test
    public void aSectionsMoreListLoadsItsSecondPage() {
        AppDriver.launch();
        AppDriver.tap("More");
        assertNotNull(AppDriver.find("Random")); // the filter bar's order row
        SPRecyclerView more = listOf(AppDriver.find("Love in Kashgar"));
        int firstPage = more.adapter.getData().size();
        stub("down?seconds=60"); // the next page fails first, then loads
        // With the backend down, the swipes reach the end of the list but the next page fails, so
        // the size stays at firstPage.
        for (int i = 0; i < 10; i++) AppDriver.swipeUp();
        assertEquals(firstPage, more.adapter.getData().size());
        stub("down?seconds=0");
        // After recovery, swiping stops as soon as a page arrives; that page adds exactly one film
        // here.
        for (int i = 0; i < 10 && more.adapter.getData().size() == firstPage; i++) AppDriver.swipeUp();
        assertEquals(firstPage + 1, more.adapter.getData().size());
        assertEquals("Mulberry Lane", ((SPMovie) more.adapter.getData().get(firstPage)).name);
    }

    @Test
    public void aFavouriteRemovedInEditModeIsGoneAfterReload() {
        AppDriver.launch();
        SPMovie movie = new SPMovie();
        movie.id = 4;
        // Liking movie 4 adds it to the favourites on the server before the Favorites screen
        // loads; the callback is not needed.
        movie.like(liked -> {
        });
        AppDriver.settle();
        AppDriver.tap("Me");
        AppDriver.tap("Favorites");
        assertNotNull(AppDriver.find("Mountain Song"));
        // Delete switches the list to edit mode, where tapping an item removes it.
        AppDriver.tap("Delete");
        AppDriver.tap("Mountain Song");
        assertNull(AppDriver.find("Mountain Song"));

        AppDriver.back();
        // Reopening the screen reloads the list from the server, so the removal must have reached
        // the server.
        AppDriver.tap("Favorites");
        assertNotNull(AppDriver.find("Movies"));
        assertNull(AppDriver.find("Mountain Song"));
    }

    @Test
    public void continueWatchingListsTheFilmsPlayedLastFirst() {
        AppDriver.promptsSeen(); // no startup prompt under the pull
        AppDriver.launch();
        for (String film : new String[]{"Silk Road - Season 1", "The Old Bazaar", "Silk Road - Season 2"}) {
            assertTrue(AppDriver.tap(film));
            AppDriver.back();
        }
        SPRecyclerView home = listOf(AppDriver.find("Popular"));
        AppDriver.swipeDown(); // back to the top
        AppDriver.swipeDown(); // and pulled to refresh
        StringBuilder rows = new StringBuilder();
        for (Object row : home.adapter.getData()) {
            if (row instanceof SPMovie && ((SPMovie) row).viewType == 1021) rows.append(((SPMovie) row).name).append(';');
        }
        // Expected: the three films in reverse play order, each followed by ';'.
        assertEquals("Silk Road - Season 2;The Old Bazaar;Silk Road - Season 1;", rows.toString());
    }

    @Test
    public void aCategoryTileListsTheFilmsOfItsCategory() {
        AppDriver.launch();
        AppDriver.tap("Films");
        AppDriver.tap("Comedy");
        for (Object row : listOf(AppDriver.find("Mountain Song")).adapter.getData()) {
            // Every SPMovie row must list Comedy among its categories; rows of other types are not
            // checked.
            if (row instanceof SPMovie) assertTrue(((SPMovie) row).category.stream().anyMatch(c -> c.name.equals("Comedy")));
        }
    }

    /** The list a shown view lies in. */
    private static SPRecyclerView listOf(View v) {
        while (!(v instanceof SPRecyclerView)) v = (View) v.getParent();
        return (SPRecyclerView) v;
    }

    /** Waits up to ten seconds of real time (the startup prompts start after three). */
    private static boolean waitFor(String text) {
        // Stops as soon as the text shows; the last find decides the result even if all 40 tries
        // ran.
        for (int i = 0; i < 40 && AppDriver.find(text) == null; i++) AppDriver.settle(600);
        return AppDriver.find(text) != null;
    }

    private static void stub(String hook) {
        // Hooks are posted to the backend's /_stub path with no body and no user.
        AppDriver.http("POST", "/_stub/" + hook, null, null);
    }
}
