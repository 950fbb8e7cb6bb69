package com.lanlarex.tiyatir;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.RomUtils;
import com.lanlarex.tiyatir.activity.SPHomeActivity;
import com.lanlarex.tiyatir.fragment.common.SPSettingFragment;
import com.lanlarex.tiyatir.general.SPApplication;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.view.dialog.SPBindDialog;
import com.squareup.picasso.PicassoProvider;
import com.warkiz.widget.IndicatorSeekBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.backend.BackendServer;
import stubs.camera.CameraFrames;
import stubs.wechat.WeChat;

/**
 * Drives the app as a user would, for the tests and for {@link RunApp}: starts the backend stand-in,
 * launches SPHomeActivity through the manifest's launcher intent, taps views by their text, types
 * into the focused field, presses back, and lets the main looper and the network settle.
 */
public class AppDriver {
    /** The app's activities alive now, oldest first. */
    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** Those paused under another one, and those of them stopped (covered by an opaque one). */
    private static final Set<Activity> paused = new HashSet<>(), stopped = new HashSet<>();
    /** How many of the toasts shown were given out by toasts(). */
    private static int toastsSeen;
    /** The last permission request the system's question was shown for. */
    private static ShadowActivity.PermissionsRequest asked;
    /** The network the device had before it was turned off. */
    private static NetworkInfo network;

    /**
     * As on a device where the app ran before: its start-up prompts (SPUtils.checkTeenMode, bindAlert,
     * commonAlert) were seen, so none comes over the screen a test works on.
     */
    public static void promptsSeen() {
        // Stored before launch, so the start-up checks find each prompt marked as shown.
        SPUtils.setLocalData(SPSettingFragment.teenModeNotifyKey, 1);
        SPUtils.setLocalData(SPBindDialog.wechatBindKey, 1);
        SPUtils.setLocalData("alert_1", 1);
    }

    /**
     * A phone of one maker (null: the host's own): its ROM is set before the app starts, as on the device,
     * and read afresh (RomUtils keeps its first reading for the process).
     */
    public static class Phone extends SPApplication {
        private final String maker;

        public Phone(String maker) {
            this.maker = maker;
        }

        @Override
        public void onCreate() {
            if (maker != null) {
                ShadowBuild.setBrand(maker);
                ShadowBuild.setManufacturer(maker);
                // RomUtils keeps its reading in the static field bean; clearing it makes the next
                // query read the brand set above.
                ReflectionHelpers.setStaticField(RomUtils.class, "bean", null);
            }
            // The maker is set before super.onCreate, so the app's own start-up already sees it.
            super.onCreate();
        }
    }

    public static Activity launch() {
        // http() takes this call's return value as the server's base address.
        BackendServer.start();
        // The host installs no content provider of the manifest: Picasso.get() needs this one.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // An installed app is signed (the casting SDK's licence check sends the signature): the
        // host installs the package without a certificate.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
                new Signature[]{new Signature("30820122")};
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Controllers of an earlier launch are forgotten, so follow() neither pauses nor destroys
        // them.
        activities.clear();
        paused.clear();
        stopped.clear();
        // The app's list of open sheets and its colours are static and outlive an app of the host: a new
        // start has no sheet (one left open by an earlier app would take the back key) and the colours
        // of its dark mode setting.
        SPUtils.actionSheetList = null;
        SPColor.load();
        // setup() creates, starts and resumes it; it is the first tracked activity.
        activities.add(Robolectric.buildActivity(SPHomeActivity.class, intent).setup());
        settle();
        return top();
    }

    /**
     * As a new start of the app's process: its screens close, the application is created again (its
     * database opened anew from the file; the files and stored settings stay) and the app launches.
     */
    public static Activity restart() {
        // Only finished here; settle lets follow() pause, stop and destroy each in turn.
        for (ActivityController<? extends Activity> c : activities) c.get().finish();
        settle(100);
        // Closed before onCreate opens it again, so the new connection reads the file as last
        // written.
        SPApplication.database.close();
        RuntimeEnvironment.getApplication().onCreate();
        return launch();
    }

    public static Activity top() {
        return ActivityUtils.getTopActivity();
    }

    /** The screen shown last in the top activity. */
    public static Fragment topFragment() {
        List<Fragment> all = ((FragmentActivity) top()).getSupportFragmentManager().getFragments();
        // The last fragment the manager lists; an activity with none throws here.
        return all.get(all.size() - 1);
    }

    /** Runs the main looper for a while of real and virtual time, so server answers arrive. */
    public static void settle() {
        settle(1500);
    }

    public static void settle(long ms) {
        // Each step runs 50 ms of looper time, then sleeps 20 ms of real time so background
        // threads can post answers. Example: settle() is 30 steps, 1.5 s of looper time and at
        // least 0.6 s real.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // follow() first, so an activity started in this step is built before turn() reads the
            // top one.
            follow();
            turn();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * As the system does: a finished activity is destroyed, and an activity of this app that the app
     * started (SPHomeActivity restarting itself after a language, dark or teen mode change) is shown;
     * the one it covers pauses (and stops, if the new one is opaque), and resumes (restarted, if
     * stopped) when it is on top again.
     */
    private static void follow() {
        // Iterates a copy because finished controllers are removed from the list.
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            if (c.get().isFinishing()) {
                activities.remove(c);
                // The sets record what was already done, so each of pause and stop runs once
                // before destroy.
                if (!paused.remove(c.get())) c.pause();
                if (!stopped.remove(c.get())) c.stop();
                c.destroy();
            }
        }
        // Takes every start request made since the last step, in order.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() == null || WeChat.receive(i)) continue; // another app's screen (WeChat's stand-in keeps its request)
            try {
                Class<? extends Activity> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
                // The orientation is set before the build, so the new activity is created in it
                // without a configuration change.
                turn(i.getComponent(), ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, null);
                ActivityController<? extends Activity> under = activities.isEmpty() ? null : last();
                // paused.add is false for one already paused, so pause runs only once.
                if (under != null && paused.add(under.get())) under.pause();
                activities.add(Robolectric.buildActivity(cls, i).setup());
                // An opaque screen stops the one it covers; a translucent one (WeChat's entry) only pauses it.
                if (under != null && !last().get().getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent}).getBoolean(0, false)
                        && stopped.add(under.get())) under.stop();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // The activity now on top resumes if it was covered; a stopped one restarts first, as the
        // system does.
        if (!activities.isEmpty() && paused.remove(last().get())) {
            if (stopped.remove(last().get())) last().restart();
            last().resume();
        }
        if (!activities.isEmpty()) ask(last().get());
    }

    /**
     * As the system does when an activity asks for permissions: its question, whose Allow grants them
     * and Deny refuses them, and the result handed to the activity (its onRequestPermissionsResult).
     */
    private static void ask(Activity a) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // A request is answered once; the same object seen again is skipped.
        if (r == null || r == asked) return;
        asked = r;
        List<String> names = new ArrayList<>();
        for (String p : r.requestedPermissions) names.add(p.substring(p.lastIndexOf('.') + 1));
        // Not cancelable, so only Allow or Deny closes it.
        new AlertDialog.Builder(a).setCancelable(false)
                .setMessage("Allow " + a.getApplicationInfo().loadLabel(a.getPackageManager()) + " to use " + String.join(", ", names) + "?")
                .setPositiveButton("Allow", (d, w) -> answer(a, r, true))
                .setNegativeButton("Deny", (d, w) -> answer(a, r, false)).show();
    }

    private static void answer(Activity a, ShadowActivity.PermissionsRequest r, boolean allow) {
        int[] results = new int[r.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granted or denied before the result is dispatched, so a check inside the activity's
        // handler sees the new state.
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(r.requestedPermissions);
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, r.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Dispatched as the framework dispatches a permission result, reaching
        // onRequestPermissionsResult with the request's code.
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", r.requestCode, Activity.RESULT_OK, result);
    }

    private static ActivityController<? extends Activity> last() {
        return activities.get(activities.size() - 1);
    }

    /** As a device held upright does: the screen turns to the orientation the top activity asks for. */
    private static void turn() {
        if (activities.isEmpty()) return;
        ActivityController<? extends Activity> c = activities.get(activities.size() - 1);
        turn(c.get().getComponentName(), c.get().getRequestedOrientation(), c);
    }

    /**
     * Landscape if asked for (at run time, else in the manifest), else portrait; an activity about to
     * start (c null) is created in that orientation, a running one is told of the change.
     */
    private static void turn(ComponentName component, int asked, ActivityController<? extends Activity> c) {
        try {
            if (asked == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                // No run-time request: the manifest's orientation decides.
                asked = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0).screenOrientation;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // not declared: unspecified
        }
        // Only these two count as landscape; anything else, sensor or unspecified included, means
        // portrait.
        boolean land = asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || asked == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        Configuration device = RuntimeEnvironment.getApplication().getResources().getConfiguration();
        if (land == (device.orientation == Configuration.ORIENTATION_LANDSCAPE)) return;
        java.util.Locale locale = device.getLocales().get(0); // read before the qualifiers reset it to the host's
        RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        // An activity about to start is built later under the new qualifiers; only a running one
        // needs the change.
        if (c == null) return;
        Configuration turned = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        turned.setLocale(locale); // the locale the app set stays
        // A device's turn changes the orientation and screen size only: the host would also count the locale the
        // activity was made with (the app's, e.g. Uyghur) as changed, and make the activity anew, its screens lost.
        c.configurationChange(turned, c.get().getResources().getDisplayMetrics(), ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE);
    }

    /** The top activity's window and the popups (dialogs, sheets) shown over it, bottom to top; none once the app is closed. */
    private static List<View> windows() {
        if (top() == null) return List.of();
        View decor = top().getWindow().getDecorView();
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        int i = all.indexOf(decor);
        // Windows below the top activity's own are left out; a decor view not among the window
        // views is the only window.
        return i < 0 ? List.of(decor) : all.subList(i, all.size());
    }

    /** Settles until the condition holds (at most 15 s of real time). */
    public static void settleUntil(java.util.function.BooleanSupplier done) {
        // The condition is checked before each 200 ms round, so one already true costs nothing.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) settle(200);
    }

    /** Settles until the condition holds (at most 15 s of real time), then asserts it. */
    public static void until(java.util.function.BooleanSupplier done) {
        settleUntil(done);
        org.junit.Assert.assertTrue(done.getAsBoolean());
    }

    /** A request to the backend stand-in (started if need be) as the given user, if any, with a form body, if any: its answer. */
    public static String http(String method, String path, String body, String userId) {
        try {
            HttpURLConnection c = (HttpURLConnection) URI.create(BackendServer.start() + path).toURL().openConnection();
            c.setRequestMethod(method);
            if (userId != null) c.setRequestProperty("X-User-Id", userId);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            // A status of 400 or more makes getInputStream throw; it surfaces as
            // UncheckedIOException.
            try (var in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The shown view showing the given text as printed (a field also without its brackets), else the
     * one whose printed text contains it (the last one found: the topmost); "TEXT#2" the second showing TEXT
     * in the screen's order, "TEXT#1" the first.
     */
    public static View find(String text) {
        View exact = null, contains = null;
        for (Shown s : printed()) {
            // A numbered match returns at once; "TEXT#1" names the first, as numbering starts at
            // 1.
            if (text.equals(s.label + "#" + s.n)) return s.view;
            if (text.equals(s.label) || ("[" + text + "]").equals(s.label)) exact = s.view;
            else if (s.label.contains(text)) contains = s.view;
        }
        return exact != null ? exact : contains;
    }

    /**
     * A view's text or content description; an empty field reads as its hint, an icon (an image from
     * the resources) as "[its name]", a web page (the host's WebView loads nothing) as its URL, or as
     * its text when it was loaded as data; a view that takes a tap or typing and shows nothing, itself
     * or inside, as "[its class's simple name]" (a check box with its state); a seek bar as
     * "[IndicatorSeekBar P%]", its thumb at P% of its track.
     */
    private static String text(View v) {
        // Checked first: a seek bar is labelled by its thumb's position alone.
        if (v instanceof IndicatorSeekBar) return "[IndicatorSeekBar " + percent((IndicatorSeekBar) v) + "%]";
        String t = shown(v);
        boolean takes = v.isClickable() || v instanceof EditText || shadowOf(v).getOnTouchListener() != null;
        // A class-name label only for a view that takes input, shows nothing itself and has
        // nothing shown inside.
        if (!t.isEmpty() || !takes || showsInside(v)) return t;
        Class<?> c = v.getClass();
        while (c.isAnonymousClass()) c = c.getSuperclass();
        return "[" + c.getSimpleName() + (v instanceof CompoundButton ? ((CompoundButton) v).isChecked() ? " checked]" : " unchecked]" : "]");
    }

    /** Whether a shown view inside v shows something. */
    private static boolean showsInside(View v) {
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View c = ((ViewGroup) v).getChildAt(i);
            if (c.isShown() && (!text(c).isEmpty() || showsInside(c))) return true;
        }
        return false;
    }

    /** What the view itself shows: its text, hint, icon name or page (see text). */
    private static String shown(View v) {
        if (v instanceof WebView && ((WebView) v).getUrl() != null) return ((WebView) v).getUrl();
        if (v instanceof WebView && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null) {
            // Style and script blocks go first so their code does not count as text; then tags
            // become spaces and space runs collapse. Example: "<p>Hi</p><b>you</b>" reads "Hi
            // you".
            String html = shadowOf((WebView) v).getLastLoadDataWithBaseURL().data.replaceAll("(?s)<(style|script)\\b.*?</\\1>", "");
            return html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        }
        if (v instanceof EditText && ((EditText) v).getText().length() == 0 && ((EditText) v).getHint() != null) {
            return ((EditText) v).getHint().toString();
        }
        // A bitmap drawable without a bitmap (Blurry's blur of an image smaller than its sampling) shows nothing.
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null && !(((ImageView) v).getDrawable() instanceof BitmapDrawable b && b.getBitmap() == null)) {
            // An id of 0 means no resource; the view then reads as its content description.
            int id = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
            if (id > 0) return "[" + v.getResources().getResourceEntryName(id) + "]";
        }
        CharSequence s = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
        return s == null ? "" : s.toString();
    }

    /** Touches the view's centre, like a finger: down and up at its position in the window. */
    public static void tap(View v) {
        // Scrolled into the window first, as a user would (a row may lie below the screen's edge).
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        settle(200);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Example: a view at (100, 400) in the window, 200 by 80, is touched at (200, 440).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up 50 ms after down stays a tap, well below the long-press timeout.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Drags a finger up the middle of the topmost window, from 80% to 20% of its height (to a vertical pager's next page). */
    public static boolean swipeUp() {
        return swipe(0.8f, 0.2f);
    }

    /** Drags a finger down the middle of the topmost window, from 40% to 90% of its height (below a top bar: pull to refresh, back up a list). */
    public static boolean swipeDown() {
        return swipe(0.4f, 0.9f);
    }

    private static boolean swipe(float fromShare, float toShare) {
        if (windows().isEmpty()) return false;
        View root = windows().get(windows().size() - 1);
        root.getViewRootImpl().touchModeChanged(true); // as a finger's touch does: no view takes focus by itself then
        shadowOf(Looper.getMainLooper()).idle();
        // Example: swipeUp in a window 1920 high drags from y 1536 to y 384.
        drag(root, root.getWidth() / 2f, root.getHeight() * fromShare, root.getWidth() / 2f, root.getHeight() * toShare);
        return true;
    }

    /** A finger down at (x, y) in the window, moved in ten steps to (toX, toY) and up there. */
    private static void drag(View root, float x, float y, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart, then up at 110 ms. Example: from y 1000 to 200, the fifth
            // move is at y 600.
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10, y + (toY - y) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, toX, toY, 0));
        settle();
    }

    /** Drags the seek bar shown as the text with a finger, from its thumb along its track to the given percent of it. */
    public static boolean slide(String text, int percent) {
        View v = find(text);
        if (!(v instanceof IndicatorSeekBar)) return false;
        float[] track = track((IndicatorSeekBar) v);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float thumb = ReflectionHelpers.callInstanceMethod(v, "thumbX"), y = at[1] + v.getHeight() / 2f;
        // Example: bar at window x 40, track starting 18 and 264 long, 50% ends at x 40 + 18 + 132
        // = 190.
        drag(v.getRootView(), at[0] + thumb, y, at[0] + track[0] + track[1] * percent / 100, y);
        return true;
    }

    /** A seek bar's track as the stand-in draws it (inset by the thumb's radius at either end): its left end and length. */
    private static float[] track(IndicatorSeekBar s) {
        float r = ReflectionHelpers.callInstanceMethod(s, "radius");
        // Example: width 300, padding 10 each side, radius 8: left end 18, length 264.
        return new float[]{s.getPaddingLeft() + r, s.getWidth() - s.getPaddingLeft() - s.getPaddingRight() - 2 * r};
    }

    /** Where a seek bar's thumb stands on its track, in percent. */
    private static int percent(IndicatorSeekBar s) {
        float[] track = track(s);
        float thumb = ReflectionHelpers.callInstanceMethod(s, "thumbX");
        // A track of zero or negative length, as before layout, reads 0% instead of dividing by
        // it.
        return track[1] <= 0 ? 0 : Math.round((thumb - track[0]) * 100 / track[1]);
    }

    public static boolean tap(String text) {
        View v = find(text);
        if (v == null) return false;
        tap(v);
        return true;
    }

    public static boolean type(String text) {
        EditText v = focused();
        if (v == null) return false;
        // Added at the end of the field's text, wherever the cursor is.
        v.append(text);
        settle();
        return true;
    }

    /** Empties the focused field. */
    public static boolean clear() {
        EditText v = focused();
        if (v == null) return false;
        v.getText().clear();
        settle();
        return true;
    }

    public static EditText focused() {
        View v = null; // the host's Activity.getCurrentFocus does not follow focus: ask the windows
        for (View w : windows()) if (w.findFocus() instanceof EditText) v = w.findFocus();
        return v instanceof EditText ? (EditText) v : null;
    }

    /**
     * Presses back on the topmost window that takes keys, as on a phone: a dialog over the screen, not
     * a window that never takes focus (FLAG_NOT_FOCUSABLE, e.g. a popup made not focusable), whose
     * keys go to the window behind it.
     */
    public static boolean back() {
        if (top() == null) return false;
        View root = null;
        for (View w : windows()) {
            // The last window without FLAG_NOT_FOCUSABLE wins, the topmost that takes keys.
            if ((((WindowManager.LayoutParams) w.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) root = w;
        }
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        return true;
    }

    /** Turns the device's network off or on, as the system reports it (its active network). */
    public static void network(boolean on) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Nothing when already in that state; this keeps a second off from overwriting the saved
        // network with null.
        if (on == (cm.getActiveNetworkInfo() != null)) return;
        if (!on) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
        settle();
    }

    /**
     * On a Xiaomi phone, Xiaomi's push service delivers a notification with this content and the user taps
     * it: the app's receiver gets the tap (its link opens 2 s later). False on a phone of another maker.
     */
    public static boolean push(String content) {
        if (!RomUtils.isXiaomi()) return false;
        // Addressed to this package only, so only the app's receiver gets it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("content", content));
        // 3 s covers the 2 s delay before the link opens.
        settle(3000);
        return true;
    }

    /** Holds the image in the file before the camera (the frame its stand-in gives next); false if the file holds no image. */
    public static boolean camera(String file) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(Path.of(file));
        } catch (IOException e) {
            return false;
        }
        // decodeByteArray gives null for bytes that hold no image.
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (image == null) return false;
        CameraFrames.put(image);
        settle();
        return true;
    }

    /** The texts of the toasts shown since the last call. */
    public static List<String> toasts() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        List<String> out = new ArrayList<>();
        // Only toasts past the count already given; min guards a shown list shorter than the
        // count.
        for (Toast t : shown.subList(Math.min(toastsSeen, shown.size()), shown.size())) out.add(ReflectionHelpers.getField(shadowOf(t), "text"));
        toastsSeen = shown.size();
        return out;
    }

    /** The text of every shown view, indented by depth; a line that the app is closed once its last screen is. */
    public static String screen() {
        if (top() == null) return "The app is closed (restart starts it again)\n";
        StringBuilder out = new StringBuilder(top().getClass().getSimpleName()).append('\n');
        // The first of a label prints bare, later ones with #n, the same form find accepts.
        for (Shown s : printed()) out.append("  ".repeat(s.depth)).append(s.label).append(s.n > 1 ? "#" + s.n : "").append('\n');
        return out.toString();
    }

    /** A shown view that shows something, its depth in its window, what it shows as printed and its number among those showing the same. */
    private record Shown(View view, int depth, String label, int n) {
    }

    /**
     * The shown views that show something, in the screen's order (windows bottom to top, a view before
     * those inside it), each as printed (its text, a field's in brackets) and numbered among those that
     * show the same: the second and later are printed as "TEXT#2", "TEXT#3"...
     */
    private static List<Shown> printed() {
        List<Shown> out = new ArrayList<>();
        Map<String, Integer> seen = new HashMap<>();
        for (View w : windows()) printed(w, 1, seen, out);
        return out;
    }

    private static void printed(View v, int depth, Map<String, Integer> seen, List<Shown> out) {
        // A hidden view is skipped along with everything inside it.
        if (!v.isShown()) return;
        String t = text(v);
        if (!t.isEmpty()) {
            // A field's own text or hint is bracketed; a class-name label is already in brackets
            // and not compared equal.
            if (v instanceof EditText && t.equals(shown(v))) t = "[" + t + "]";
            // merge counts the label's showings so far: the first gets 1, the second 2.
            out.add(new Shown(v, depth, t, seen.merge(t, 1, Integer::sum)));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printed(g.getChildAt(i), depth + 1, seen, out);
        }
    }

    /** Writes what the screen shows, every window drawn in its place (a dialog's dim behind it), to the file as a PNG. */
    public static boolean shot(String file) {
        if (windows().isEmpty()) return false;
        DisplayMetrics m = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Bitmap screen = Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        for (View w : windows()) {
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) w.getLayoutParams();
            // The dim is painted over all windows drawn so far, before the dialog itself. Example:
            // dimAmount 0.6 darkens them by 60%.
            if ((p.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb(p.dimAmount, 0, 0, 0));
            int[] at = new int[2];
            w.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            w.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = Files.newOutputStream(Path.of(file))) {
            // PNG is lossless, so the quality 100 has no effect; the result is compress's success.
            return screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
