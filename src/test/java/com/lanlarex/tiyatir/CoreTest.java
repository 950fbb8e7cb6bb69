/*
 * Checks SPApi's typed callbacks and its onComplete path, SPUtils' local data round trip, and
 * SPDPLayout's left/right mirroring by language. The network tests start the backend, issue
 * asynchronous calls whose callbacks fill locals, and wait in AppDriver.settleUntil before
 * asserting. The failure test then re-inits SPUtils with a context whose api_base_url points at a
 * closed port, so the next call's connection is refused. The layout test needs no backend: it sets
 * the language in local data and reads the resulting ConstraintLayout params.
 */
package com.lanlarex.tiyatir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPEpisode;
import com.lanlarex.tiyatir.model.SPMovie;
import com.lanlarex.tiyatir.model.SPPlayConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/** SPApi against the backend stand-in, SPUtils' local data, SPDPLayout's mirroring. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void modelCallsGetTypedDataOnRcOne() {
        AppDriver.launch();
        SPEpisode episode = new SPEpisode();
        episode.id = 101;
        episode.movie_id = 1;
        SPPlayConfig[] config = new SPPlayConfig[1];
        episode.getPlayConfig(c -> config[0] = c);
        List<String> names = new ArrayList<>();
        // The filter is sent here in bracketed key form, "filter[is_short]", rather than as a map.
        SPApi.post(SPMovie.class, "movie@movie.all").addParam("filter[is_short]", 1)
                .onAll(movies -> movies.forEach(m -> names.add(m.name)));
        AppDriver.settleUntil(() -> config[0] != null && !names.isEmpty());
        assertEquals(540, config[0].current_resolution);
        // The URL carries the episode id and the resolution that was returned, here 101 and 540.
        assertEquals("http://127.0.0.1:18360/media/episode-101-540.m3u8", config[0].url);
        assertEquals(List.of("Love in Kashgar", "Apricot Season"), names);
    }

    @Test
    public void failureAndRefusedConnectionReachOnlyOnComplete() {
        // Starts only the backend, without launching the app.
        BackendServer.start();
        List<String> calls = new ArrayList<>();
        // No film has id 999, so onOne is never called and only onComplete records the reply's rc,
        // -1 here.
        SPApi.post(SPMovie.class, "movie@movie.one").addParam("id", 999)
                .onOne(m -> calls.add("one")).onComplete(r -> calls.add("complete " + r.rc));
        // Waits for just the one entry; the final assertion checks that it is the onComplete entry
        // and not "one".
        AppDriver.settleUntil(() -> calls.size() == 1);
        // The same app with its api_base_url setting pointing at a port nobody listens on.
        Context app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        // getApplicationContext returns the wrapper itself, so a caller asking for the application
        // context still gets the overridden resources and not the real app's.
        SPUtils.init(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public Resources getResources() {
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Only api_base_url is replaced; every other string id falls through to
                        // the real resources.
                        return id == R.string.api_base_url ? "http://127.0.0.1:9/api" : super.getString(id);
                    }
                };
            }
        });
        SPApi.post(SPMovie.class, "movie@movie.all")
                .onAll(m -> calls.add("all")).onComplete(r -> calls.add("refused " + (r.rc < 0)));
        AppDriver.settleUntil(() -> calls.size() == 2);
        assertEquals(List.of("complete -1", "refused true"), calls);
    }

    @Test
    public void localDataRoundTripsAnObjectAndAnInt() {
        SPMovie movie = new SPMovie();
        movie.id = 3;
        movie.name = "The Old Bazaar";
        // Stores an object and an int under their keys; the getters below must return the same
        // field values.
        SPUtils.setLocalData("playing_movie", movie);
        SPUtils.setLocalData("user_id", 7);
        SPMovie back = SPUtils.getLocalData("playing_movie", SPMovie.class);
        assertEquals(3, back.id);
        assertEquals("The Old Bazaar", back.name);
        assertEquals(7, SPUtils.getUserId());
    }

    /** Layouts are written for Uyghur (right-to-left); in Chinese left/right mirror unless rtlOnly(). */
    @Test
    public void leftAndRightMirrorInChineseUnlessRtlOnly() {
        SPUtils.setLocalData("lang", 1);
        Context app = RuntimeEnvironment.getApplication();
        ConstraintLayout parent = new ConstraintLayout(app);
        View mirrored = new View(app), literal = new View(app);
        parent.addView(mirrored);
        parent.addView(literal);
        // With lang set to 1 (Chinese), leftToLeftOf is mirrored into a right-to-right constraint
        // with the 15 dp margin on the right side.
        SPDPLayout.init(mirrored).leftToLeftOf(parent, 15);
        // rtlOnly() keeps the call literal, so this view stays constrained on the left.
        SPDPLayout.init(literal).rtlOnly().leftToLeftOf(parent, 15);
        ConstraintLayout.LayoutParams m = (ConstraintLayout.LayoutParams) mirrored.getLayoutParams();
        ConstraintLayout.LayoutParams l = (ConstraintLayout.LayoutParams) literal.getLayoutParams();
        assertTrue(m.rightToRight == ConstraintLayout.LayoutParams.PARENT_ID && m.leftToLeft == ConstraintLayout.LayoutParams.UNSET);
        // Margins are stored in pixels, so the expected value goes through dp2px.
        assertEquals(SPUtils.dp2px(15), m.rightMargin);
        assertTrue(l.leftToLeft == ConstraintLayout.LayoutParams.PARENT_ID && l.rightToRight == ConstraintLayout.LayoutParams.UNSET);
        assertEquals(SPUtils.dp2px(15), l.leftMargin);
    }
}
