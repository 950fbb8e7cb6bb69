/*
 * Drives the launched app against a local backend and checks what its calls return: a film with
 * its episodes, a filtered and ordered page, a second like, an SMS login and a casting licence
 * check. Every test calls AppDriver.launch and fires asynchronous calls whose callbacks fill a
 * list or a one-element array. AppDriver.settleUntil then runs the app until those are filled, and
 * only after that do the asserts read them. The stub helper calls the backend's /_stub/ paths to
 * reset its state or to read the SMS code it issued.
 */
package com.lanlarex.tiyatir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.EditText;

import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPEpisode;
import com.lanlarex.tiyatir.model.SPMovie;
import com.lanlarex.tiyatir.model.SPPaginate;
import com.lanlarex.tiyatir.model.SPUser;
import com.ralbebex.jaltatia.auth.AuthManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The app's calls answered by the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    @Test
    public void filmWithEpisodesAndAFilteredOrderedPageArriveTyped() {
        AppDriver.launch();
        // The result is held in a one-element array because a lambda may only capture effectively
        // final locals, so it cannot reassign a plain variable.
        SPMovie[] movie = new SPMovie[1];
        List<SPPaginate<SPMovie>> pages = new ArrayList<>();
        // As the film player asks for its film, and as home-data blocks send their filter and order maps.
        SPApi.post(SPMovie.class, "movie@movie.one").addParam("id", 1).addParam("modelConfig", "singleWithEpisodes")
                .onOne(m -> movie[0] = m);
        SPApi.post(SPMovie.class, "movie@movie.list").addParam("filter", Map.of("is_short", 0))
                .addParam("order", Map.of("score", "ASC")).addParam("per_page", 2).addParam("page", 1)
                .onList(pages::add);
        // Both calls are in flight at once and may finish in either order, so the wait covers
        // both.
        AppDriver.settleUntil(() -> movie[0] != null && !pages.isEmpty());
        assertEquals("Silk Road - Season 1", movie[0].name);
        // The index is zero-based, so get(1) is the second episode, which has id 102.
        SPEpisode second = movie[0].episodes.get(1);
        assertEquals(102, second.id);
        assertEquals(List.of(540, 720, 1080), second.resolutions);
        SPPaginate<SPMovie> page = pages.get(0);
        assertEquals(14, page.total);
        // Seven pages follows from the 14 matching films at the requested 2 per page.
        assertEquals(7, page.last_page);
        assertEquals("Mountain Song", page.data.get(0).name);
        assertEquals("Silk Road - Season 2", page.data.get(1).name);
    }

    @Test
    public void likingTwiceIsRefusedWithRcMinus2() throws IOException {
        AppDriver.launch();
        // Clears the backend's state so the first like below reaches a film that is not yet liked.
        stub("POST", "reset");
        SPUtils.setLocalData("user_id", 1);
        // The same film on two screens, neither liked yet.
        SPMovie film = new SPMovie(), again = new SPMovie();
        // The chained assignment gives both objects the same id, 4.
        film.id = again.id = 4;
        List<Boolean> liked = new ArrayList<>();
        film.like(liked::add);
        AppDriver.settleUntil(() -> !liked.isEmpty());
        again.like(liked::add);
        // This waits on is_liked rather than on the list, because the second like's callback never
        // fires.
        AppDriver.settleUntil(() -> again.is_liked);
        // rc -2 marks the film liked without the callback, which only rc 1 calls.
        assertEquals(List.of(true), liked);
        assertTrue(again.is_liked);
    }

    @Test
    public void phoneLoginStoresTheUserOnlyWithThePrintedCode() throws IOException {
        // Both values are stored before launch so that the app finds them as it starts.
        SPUtils.setLocalData("lang", 0);
        SPUtils.setLocalData("read_privacy_8", 1);
        AppDriver.launch();
        assertTrue(AppDriver.tap("[ic_phone]"));
        assertTrue(AppDriver.type("13900000009"));
        assertTrue(AppDriver.tap("Get code"));
        // Reads the code the backend issued for this phone number.
        String code = stub("GET", "sms?phone=13900000009");
        EditText smsInput = (EditText) AppDriver.find("Enter the SMS code");
        // This always types a code other than the real one: 1111 if the issued code is 0000, else
        // 0000.
        assertTrue(AppDriver.type(code.equals("0000") ? "1111" : "0000"));
        assertTrue(AppDriver.tap("Sign in"));
        // A wrong code must leave no user_id in local data.
        assertNull(SPUtils.getLocalData("user_id"));
        smsInput.setText(""); // the user clears the field
        assertTrue(AppDriver.type(code));
        assertTrue(AppDriver.tap("Sign in"));
        // After the right code, the stored user's id and token must match what SPUtils reports and
        // what is stored under app_token_2.
        SPUser user = SPUtils.getLocalData("user", SPUser.class);
        assertEquals(user.id, SPUtils.getUserId());
        assertEquals(user.app_token, SPUtils.getLocalData("app_token_2"));
        assertFalse(user.app_token.isEmpty());
        assertNotNull(AppDriver.find("Discover")); // the tab screen
    }

    @Test
    public void castingLicenceIsRefused() throws Exception {
        AppDriver.launch();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Gives the package one signature built from a hex string before AuthManager checks the
        // app.
        info.signatures = new Signature[]{new Signature("30820122")}; // an installed app is signed
        AuthManager auth = new AuthManager(app);
        List<String> errors = new ArrayList<>();
        auth.verify("JALTATIA_APP_KEY", new AuthManager.AuthCallback() {
            @Override
            public void onSuccess() {
                errors.add("authorised");
            }

            @Override
            public void onError(Exception e) {
                // Only the message is kept, so the assertion can match its text.
                errors.add(e.getMessage());
            }
        });
        AppDriver.settleUntil(() -> !errors.isEmpty());
        // The first entry is also passed as the assertion's message, so a failure shows what came
        // back, including "authorised" if onSuccess ran.
        assertTrue(errors.get(0), errors.get(0).contains("no casting licence"));
        assertFalse(auth.isAuthorized());
    }

    private static String stub(String method, String path) {
        // The body is trimmed so that a trailing newline does not spoil comparisons such as the
        // SMS code check.
        return AppDriver.http(method, "/_stub/" + path, null, null).trim();
    }
}
