package com.lanlarex.tiyatir;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
        return s == null ? "" : s.toString();
    }

    /** Touches the view's centre, like a finger: down and up at its position in the window. */
    public static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Drags a finger up the middle of the screen, from 80% to 20% of its height (to a vertical pager's next page). */
    public static void swipeUp() {
        View root = top().getWindow().getDecorView();
        root.getViewRootImpl().touchModeChanged(true); // as a finger's touch does: no view takes focus by itself then
        shadowOf(Looper.getMainLooper()).idle();
        float x = root.getWidth() / 2f, from = root.getHeight() * 0.8f, to = root.getHeight() * 0.2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, x, to, 0));
        settle();
    }

    public static boolean tap(String text) {
        View v = find(text);
        if (v == null) return false;
        tap(v);
        return true;
    }

    public static boolean type(String text) {
        View v = top().getCurrentFocus();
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
