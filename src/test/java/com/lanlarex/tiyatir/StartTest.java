/*
 * Drives the app's start through SPHomeActivity under Robolectric, using AppDriver to find and tap
 * text on screen and SPUtils to seed or read local data. A test either launches an empty install,
 * where the language picker shows, or calls launchLoggedIn to store a language and a user first,
 * so that the home screen opens on SPTabFragment. top reads the newest fragment from the
 * activity's fragment manager. The Probe fragment logs its onShow and onHide calls to a static
 * list, so the order of navigateTo and navigateBack can be checked.
 */
package com.lanlarex.tiyatir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.lanlarex.tiyatir.activity.SPHomeActivity;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.fragment.SPTabFragment;
import com.lanlarex.tiyatir.fragment.book.SPBookPlayerFragment;
import com.lanlarex.tiyatir.fragment.movie.SPMoviePlayerFragment;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The app's start through the real SPHomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallAsksForTheLanguage() {
        AppDriver.launch();
        assertNotNull(AppDriver.find("ئۇيغۇرچە"));
        assertTrue(AppDriver.tap("简体中文"));
        assertEquals(1, SPUtils.lang());
        assertNotNull(AppDriver.find("Sign in with WeChat")); // the restarted login screen
    }

    @Test
    public void storedUserGetsTheTabs() {
        SPHomeActivity home = launchLoggedIn();
        assertTrue(top(home) instanceof SPTabFragment);
        assertNotNull(AppDriver.find("Discover"));
    }

    @Test
    public void navigateToAndBackPushAndPopScreens() {
        SPHomeActivity home = launchLoggedIn();
        // calls is static and shared by every Probe, so it is cleared after launch to compare only
        // this test's shows and hides.
        Probe.calls.clear();
        home.navigateTo(Probe.named("A"));
        home.navigateTo(Probe.named("B"));
        assertNotNull(AppDriver.find("Probe B"));
        AppDriver.back();
        assertNull(AppDriver.find("Probe B"));
        home.navigateBack(1);
        assertTrue(top(home) instanceof SPTabFragment);
        // Trace: pushing A shows it; pushing B hides A, then shows B; back hides B and shows A
        // again; navigateBack(1) hides A as the tabs return.
        assertEquals(List.of("show A", "hide A", "show B", "hide B", "show A", "hide A"), Probe.calls);
    }

    @Test
    public void tappingAFilmOrABookOpensItsPlayer() {
        SPHomeActivity home = launchLoggedIn();
        assertTrue(AppDriver.tap("Silk Road - Season 1"));
        assertTrue(top(home) instanceof SPMoviePlayerFragment);
        AppDriver.back();
        assertTrue(AppDriver.tap("Books"));
        assertTrue(AppDriver.tap("Listen tonight")); // a book list
        assertTrue(AppDriver.tap("Tales of the Taklamakan"));
        assertTrue(top(home) instanceof SPBookPlayerFragment);
    }

    /** The local data the app writes after a login. */
    static SPHomeActivity launchLoggedIn() {
        SPUser user = new SPUser();
        user.id = 1;
        user.nickname = "Demo";
        // Written before launch, so the activity finds a signed-in user when it starts.
        SPUtils.setLocalData("lang", 0);
        SPUtils.setLocalData("user_id", user.id);
        SPUtils.setLocalData("user", user);
        return (SPHomeActivity) AppDriver.launch();
    }

    static Fragment top(SPHomeActivity home) {
        List<Fragment> shown = home.getSupportFragmentManager().getFragments();
        // The last entry of getFragments is taken as the top screen; call this only after a
        // launch, since an empty list would throw.
        return shown.get(shown.size() - 1);
    }

    /**
     * A minimal screen whose view reads "Probe " plus its name param, so AppDriver.find can tell
     * which probe is on top.
     */
    public static class Probe extends SPBaseFragment {
        static final List<String> calls = new ArrayList<>();

        static Probe named(String name) {
            Probe probe = new Probe();
            probe.setParam("name", name);
            return probe;
        }

        @Override
        public void setupView() {
            SPTextView text = new SPTextView(getContext(), 8, 0);
            text.setText("Probe " + getParam("name"));
            view.addViews(text);
        }

        @Override
        public void onShow() {
            calls.add("show " + getParam("name"));
        }

        @Override
        public void onHide() {
            calls.add("hide " + getParam("name"));
        }
    }
}
