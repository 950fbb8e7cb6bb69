package com.lanlarex.tiyatir.fragment.download;

import static com.lanlarex.tiyatir.AppDriver.topFragment;
import static com.lanlarex.tiyatir.AppDriver.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.downloader.PRDownloader;
import com.downloader.Status;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.lanlarex.tiyatir.AppDriver;
import com.lanlarex.tiyatir.fragment.book.SPBookPlayerFragment;
import com.lanlarex.tiyatir.fragment.movie.SPMoviePlayerFragment;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPDataSource;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPBookChapter;
import com.lanlarex.tiyatir.model.SPEpisode;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.model.SPPlayConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.backend.BackendServer;

/**
 * The download jobs of a VIP (Guest, id 2), from the film player of "Silk Road - Season 1" (episodes
 * 101 and 102, downloaded as mp4 at 1080): the queue, the download center, playing what was downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Before
    public void vipSignedIn() throws IOException {
        BackendServer.start();
        stub("reset");
        SPUtils.setLocalData("lang", 1);
        SPUtils.setLocalData("user_id", 2);
        // The whole buy answer is replaced by its order_id value. This works only for an id made
        // of word characters.
        String order = api("vip@rule.buy&id=1").replaceAll(".*\"order_id\":\"(\\w+)\".*", "$1");
        // Paying the order makes user 2 a VIP before each test, as downloads require.
        stub("pay?order_id=" + order);
    }

    /** The app's EventBus is static: a test's screens must not outlive it. */
    @After
    public void closeApp() {
        AppDriver.top().finish();
        AppDriver.settle(100);
    }

    /** Over a slow line the queue page shows the bytes come in; the downloaded film is listed again after a restart. */
    @Test
    public void episodeQueuedFromTheFilmPlayerIsDownloadedAndKeptAfterARestart() throws IOException {
        // The slow hook stretches the download so its progress text is seen before it ends.
        stub("slow?ms=400");
        openDownloadSheet();
        // "1" is episode 101's button in the sheet. An exact match avoids texts that merely
        // contain "1".
        assertTrue(tapExact("1"));
        assertTrue(AppDriver.tap("Download center"));
        // Text ending in "KB/64.00KB" shows bytes received out of the 64 KB file, so the download
        // is under way.
        until(() -> AppDriver.find("KB/64.00KB") != null);
        // 3 is the last state a download reaches. See twoQueuedEpisodesDownloadInOrder for the
        // full sequence.
        until(() -> state(101) == 3);

        // The state is read from the database, so it must survive the restart.
        AppDriver.restart();
        assertEquals(3, state(101));
        assertTrue(AppDriver.tap("Me"));
        assertTrue(AppDriver.tap("Downloaded")); // the entry opens the center on its page of downloaded films and books
        assertTrue(shown(topFragment().getView()).contains("Silk Road - Season 1"));
    }

    /** The states of episodes 101 and 102 at each download state message, in turn. */
    final List<String> states = new ArrayList<>();

    @Subscribe
    public void onSPMessage(SPMessage message) {
        String now = state(101) + " " + state(102);
        // Only a change of the pair is recorded, so repeated messages add nothing. The first
        // message is always recorded.
        if (message.type == SPConstant.MessageType.DownloadState && !now.equals(states.isEmpty() ? null : states.get(states.size() - 1))) states.add(now);
    }

    @Test
    public void twoQueuedEpisodesDownloadInOrder() {
        openDownloadSheet();
        // The test registers only after the sheet opens and unregisters before asserting, because
        // the EventBus is static.
        EventBus.getDefault().register(this);
        assertTrue(AppDriver.tap("Download all"));
        until(() -> state(101) == 3 && state(102) == 3);
        EventBus.getDefault().unregister(this);
        // Both episodes are queued as 1. Episode 101 passes through 2 and reaches 3 before 102
        // leaves 1, so downloads run one at a time, in order.
        assertEquals(List.of("1 1", "2 1", "3 1", "3 2", "3 3"), states);
    }

    /** The book player's "Download all" queues the book's chapters, which then download. */
    @Test
    public void bookPlayersDownloadAllDownloadsEveryChapter() {
        AppDriver.launch();
        assertTrue(AppDriver.tap("Books"));
        AppDriver.swipeUp();
        assertTrue(AppDriver.tap("Tales of the Taklamakan"));
        assertTrue(AppDriver.tap("[ic_book_download]"));
        assertTrue(AppDriver.tap("Download all"));
        // The book has 3 chapters, and all of them must be downloaded.
        until(() -> SPBookChapter.getTable().downloaded(1).size() == 3);
    }

    /** Paused from its row's actions, the download goes on when its ring is tapped. */
    @Test
    public void pausedItemResumes() throws IOException {
        stub("slow?ms=600");
        openDownloadSheet();
        assertTrue(tapExact("1"));
        assertTrue(AppDriver.tap("Download center"));
        until(() -> AppDriver.find("KB/64.00KB") != null);
        assertTrue(AppDriver.tap("Silk Road - Season 1 - 1"));
        assertTrue(AppDriver.tap("Pause"));
        // A paused download goes back to state 1.
        until(() -> state(101) == 1);
        // The downloader itself must report the download as paused, not just the database row.
        assertEquals(Status.PAUSED, PRDownloader.getStatus(SPEpisode.getTable().one(101).downloadId));
        assertTrue(AppDriver.tap("[ic_start_download]"));
        until(() -> state(101) == 3);
    }

    /** When the first episode is done, the second takes its row in the queue: none of the first's bytes show there. */
    @Test
    public void aReusedQueueRowShowsNoneOfTheFormerItemsProgress() {
        stub("slow?ms=300");
        openDownloadSheet();
        assertTrue(AppDriver.tap("Download all"));
        assertTrue(AppDriver.tap("Download center"));
        until(() -> AppDriver.find("KB/64.00KB") != null);
        // A slower line for the second episode keeps its first bytes from arriving during the
        // checks below.
        stub("slow?ms=1000"); // the second episode's first bytes take a second
        until(() -> state(102) == 2);
        // Settling for 200 ms, well under the 1000 ms delay, leaves the second episode with no
        // bytes yet. Any "KB/64.00KB" shown then would be the first episode's.
        AppDriver.settle(200);
        assertNotNull(AppDriver.find("Silk Road - Season 1 - 2"));
        assertNull(AppDriver.find("KB/64.00KB"));
    }

    /** Listed under a downloaded film, a downloaded book opens its player from the download center. */
    @Test
    public void downloadedBookOpensFromTheDownloadCenter() {
        openDownloadSheet();
        assertTrue(tapExact("1"));
        until(() -> state(101) == 3);
        AppDriver.restart();
        assertTrue(AppDriver.tap("Books"));
        AppDriver.swipeUp();
        assertTrue(AppDriver.tap("Tales of the Taklamakan"));
        assertTrue(AppDriver.tap("[ic_book_download]"));
        assertTrue(tapExact("1"));
        until(() -> SPBookChapter.getTable().downloaded(1).size() == 1);
        assertTrue(AppDriver.tap("Download center"));
        assertTrue(AppDriver.tap("Downloaded"));
        assertTrue(AppDriver.tap("Tales of the Taklamakan"));
        assertTrue(topFragment() instanceof SPBookPlayerFragment);
    }

    /** One episode deleted from the film's delete sheet, then all of them. */
    @Test
    public void deletedItemLeavesTheDatabaseAndTheDisk() {
        openDownloadSheet();
        assertTrue(AppDriver.tap("Download all"));
        until(() -> state(101) == 3 && state(102) == 3);
        // The paths are read now, because the rows are gone once deleted.
        File first = new File(SPEpisode.getTable().one(101).localPath), second = new File(SPEpisode.getTable().one(102).localPath);
        assertTrue(first.isFile() && second.isFile());
        assertTrue(AppDriver.tap("Download center"));
        assertTrue(AppDriver.tap("Downloaded"));
        assertTrue(AppDriver.tap("Delete"));
        assertTrue(AppDriver.tap("Silk Road - Season 1"));
        assertTrue(tapExact("1"));
        until(() -> SPEpisode.getTable().one(101) == null);
        assertFalse(first.exists());
        assertTrue(second.isFile());

        assertTrue(AppDriver.tap("Delete all"));
        assertTrue(AppDriver.tap("Yes"));
        // Deleting all happens asynchronously, so the test waits for both the row and the file to
        // go.
        until(() -> SPEpisode.getTable().one(102) == null && !second.exists());
    }

    /**
     * With no network and the server down, the downloaded film opened from the download center plays
     * its file, which read through SPDataSource gives back the bytes that were served.
     */
    @Test
    public void downloadedEpisodePlaysFromItsFileWithTheNetworkDown() throws IOException {
        byte[] served = get("media/episode-101-1080.mp4");
        openDownloadSheet();
        assertTrue(tapExact("1"));
        until(() -> state(101) == 3);
        String path = SPEpisode.getTable().one(101).localPath;
        // The file on disk differs from the served bytes. Only reading it through SPDataSource
        // (below) gives the served bytes back.
        assertFalse(Arrays.equals(served, Files.readAllBytes(new File(path).toPath()))); // its header is kept reversed

        // A null active network info means the app sees no network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With the server down, playback can only come from the local file.
        stub("down?seconds=60");
        assertTrue(AppDriver.tap("Download center"));
        assertTrue(AppDriver.tap("Downloaded"));
        assertTrue(AppDriver.tap("Silk Road - Season 1"));
        SPMoviePlayerFragment player = (SPMoviePlayerFragment) topFragment();
        // The play config's URL must be the local file's path, not a server URL.
        until(() -> playConfig(player) != null && path.equals(playConfig(player).url) && player.manager.isPlaying());

        SPDataSource source = new SPDataSource(false, path, "s2");
        source.open(new DataSpec(Uri.parse(path)));
        byte[] read = new byte[served.length];
        // Reading stops when the buffer is full or read returns 0 or less. A short file leaves
        // zeros in the buffer and fails the assertion.
        for (int n = 0, r; n < read.length && (r = source.read(read, n, read.length - n)) > 0; n += r) ;
        source.close();
        assertArrayEquals(served, read);
    }

    /** Launches the app, opens the film and, once its episodes are in, its download sheet. */
    static void openDownloadSheet() {
        AppDriver.launch();
        assertTrue(AppDriver.tap("Silk Road - Season 1"));
        until(() -> AppDriver.find("All 2 episodes") != null);
        assertTrue(AppDriver.tap("Download"));
    }

    /** The play config the film player plays (a field of its package). */
    static SPPlayConfig playConfig(SPMoviePlayerFragment player) {
        try {
            Field f = SPMoviePlayerFragment.class.getDeclaredField("playConfig");
            f.setAccessible(true);
            return (SPPlayConfig) f.get(player);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * This returns 0 when the episode has no row: never queued, or deleted.
     */
    static int state(int episode) {
        SPEpisode row = SPEpisode.getTable().one(episode);
        return row == null ? 0 : row.downloadState;
    }

    /** The text of the shown text views under a view. */
    static String shown(View v) {
        if (!v.isShown()) return "";
        // Each text is followed by a newline, so texts from separate views do not run together.
        StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(shown(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** Taps the topmost shown text view whose text is exactly this. */
    static boolean tapExact(String text) {
        TextView[] found = new TextView[1];
        // Every window is searched, so sheets and dialogs are included. The last match, the
        // topmost, wins.
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) exact(w, text, found);
        if (found[0] == null) return false;
        AppDriver.tap(found[0]);
        return true;
    }

    static void exact(View v, String text, TextView[] found) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) found[0] = (TextView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) exact(((ViewGroup) v).getChildAt(i), text, found);
    }

    /** An api call of the signed-in user, as the app makes it. */
    static String api(String form) {
        // "2" is the user the call is made for: user 2, as set in the setup.
        return AppDriver.http("POST", "/api", "api=" + form, "2");
    }

    static void stub(String hook) {
        AppDriver.http("POST", "/_stub/" + hook, null, null);
    }

    static byte[] get(String path) throws IOException {
        // The bytes are read straight from the backend, not through the app.
        return new URL("http://127.0.0.1:18360/" + path).openStream().readAllBytes();
    }
}
