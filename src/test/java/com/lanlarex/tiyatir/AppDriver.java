package com.lanlarex.tiyatir;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.lanlarex.tiyatir.activity.SPHomeActivity;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.backend.BackendServer;

/**
 * Drives the app as a user would, for the tests and for {@link RunApp}: starts the backend stand-in,
 * launches SPHomeActivity through the manifest's launcher intent, taps views by their text, types
 * into the focused field, presses back, and lets the main looper and the network settle.
 */
public class AppDriver {
    public static Activity launch() {
        BackendServer.start();
        // The host installs no content provider of the manifest: Picasso.get() needs this one.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(SPHomeActivity.class, intent).setup();
        settle();
        return top();
    }

    public static Activity top() {
        return ActivityUtils.getTopActivity();
    }

    /** Runs the main looper for a while of real and virtual time, so server answers arrive. */
    public static void settle() {
        settle(1500);
    }

    public static void settle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        startNextActivity();
    }

    /** An activity of this app that the app started (a language change restarts the screen) is created, as the system would. */
    private static void startNextActivity() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ResolveInfo info = intent == null ? null : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null || !info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) return;
        try {
            Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /** Settles until the condition holds (at most 15 s of real time). */
    public static void settleUntil(java.util.function.BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) settle(200);
    }

    /** The shown view whose text or content description contains the given text (the last one found: the topmost). */
    public static View find(String text) {
        View[] found = new View[1];
        find(top().getWindow().getDecorView(), text, found);
        return found[0];
    }

    private static void find(View v, String text, View[] found) {
        if (!v.isShown()) return;
        if (text(v).contains(text)) found[0] = v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) find(g.getChildAt(i), text, found);
        }
    }

    private static String text(View v) {
        CharSequence s = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
        if (v instanceof EditText && s.length() == 0) s = ((EditText) v).getHint(); // an empty field shows its hint
        if (s == null && v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            // An icon without text shows as @its_drawable_name, so "tap @ic_phone" reaches it.
            int id = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
            if (id > 0) s = "@" + v.getResources().getResourceEntryName(id);
        }
        return s == null ? "" : s.toString();
    }

    /** Touches the view's centre, like a finger: down and up at its position in the window. */
    public static void tap(View v) {
        // Scrolled into the window first, as a user would (the host's screen is small).
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    public static boolean tap(String text) {
        View v = find(text);
        if (v == null) return false;
        tap(v);
        return true;
    }

    public static boolean type(String text) {
        View v = top().getWindow().getDecorView().findFocus(); // the host's getCurrentFocus() stays null
        if (!(v instanceof EditText)) return false;
        ((EditText) v).append(text);
        settle();
        return true;
    }

    public static void back() {
        View root = top().getWindow().getDecorView();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** The text of every shown view, indented by depth. */
    public static String screen() {
        StringBuilder out = new StringBuilder(top().getClass().getSimpleName()).append('\n');
        dump(top().getWindow().getDecorView(), 1, out);
        return out.toString();
    }

    private static void dump(View v, int depth, StringBuilder out) {
        if (!v.isShown()) return;
        String t = text(v);
        if (!t.isEmpty()) {
            out.append("  ".repeat(depth)).append(v instanceof EditText ? "[" + t + "]" : t).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, out);
        }
    }
}
