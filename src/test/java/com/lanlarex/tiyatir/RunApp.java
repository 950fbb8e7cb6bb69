package com.lanlarex.tiyatir;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import stubs.album.Album;
import stubs.wechat.WeChat;

/**
 * Starts the app on Robolectric, its host here, with the backend stand-in, and prints the screen;
 * then reads a user's actions from standard input, one a line, and prints the screen after each:
 * <pre>
 *   tap TEXT     touch the view showing TEXT as printed (a field also without its brackets; of
 *                several, the topmost), else one containing it (an icon shows as [its name], a field
 *                as [its hint or text], a view that takes taps and shows nothing as [its class's
 *                simple name]; the second and later views showing the same as TEXT#2, TEXT#3...,
 *                which tap takes, and TEXT#1 the first)
 *   slide TEXT P drag the seek bar shown as TEXT ([IndicatorSeekBar P%]) with a finger to P% of it
 *   type TEXT    type into the focused field
 *   clear        empty the focused field
 *   back         press back on the topmost window that takes keys (on the last screen the app
 *                closes; restart starts it again)
 *   swipe        drag a finger up the topmost window (swipe down: down it)
 *   wait MS      let MS milliseconds pass
 *   restart      start the app anew (its database and files stay)
 *   offline      turn the device's network off (online: on again)
 *   camera FILE  hold the image in FILE before the camera
 *   wechat       answer what the app asked of WeChat (its stand-in), as WeChat does
 *   shot FILE    write what the screen shows (every window, drawn) to FILE as a PNG
 *   push TEXT    on a Xiaomi phone, Xiaomi's push service delivers a notification with content TEXT,
 *                and the user taps it
 * </pre>
 * After the screen come the toasts shown during the step ("toast: ...") and what waits in WeChat.
 * The device is a phone of 360 x 780 dp at xxhdpi (robolectric.properties) drawn with native graphics
 * (pom.xml), with WeChat and a photo album (an image saved there goes to target/album/) on it, of the
 * maker that -Dphone.maker names.
 * Run it with {@code mvn -q test-compile exec:java@run-app}.
 */
public class RunApp {
    public static void main(String[] args) {
        // Runs App.run through JUnit, so the Robolectric runner sets up the Android environment it
        // needs.
        Result result = new JUnitCore().run(Request.method(App.class, "run"));
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        // The exit code is 0 only when run passed; failure traces go to standard error first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The start's phone: of the maker that -Dphone.maker names (Xiaomi, OPPO, vivo...), else the host's own. */
    public static class Device extends AppDriver.Phone {
        public Device() {
            // When the property is unset, the value passed here is null.
            super(System.getProperty("phone.maker"));
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(application = Device.class)
    public static class App {
        @Test
        public void run() throws Exception {
            WeChat.install();
            Album.install();
            AppDriver.launch();
            print();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            // One action per line, until end of input.
            for (String line; (line = in.readLine()) != null; ) {
                // A limit of 2 keeps spaces inside TEXT: "tap Sign in" gives ["tap", "Sign in"].
                String[] a = line.trim().split(" ", 2);
                String arg = a.length > 1 ? a[1] : "";
                boolean done = true;
                switch (a[0]) {
                    case "tap": done = AppDriver.tap(arg); break;
                    // P is the last word, so TEXT may hold spaces: "slide [IndicatorSeekBar 40%]
                    // 75" gives TEXT "[IndicatorSeekBar 40%]" and P 75. The regex guard stops
                    // parseInt from running on a line with no number.
                    case "slide": done = arg.matches(".+ \\d+") && AppDriver.slide(arg.substring(0, arg.lastIndexOf(' ')), Integer.parseInt(arg.substring(arg.lastIndexOf(' ') + 1))); break;
                    case "type": done = AppDriver.type(arg); break;
                    case "clear": done = AppDriver.clear(); break;
                    case "back": done = AppDriver.back(); break;
                    case "swipe": done = arg.equals("down") ? AppDriver.swipeDown() : AppDriver.swipeUp(); break;
                    // A missing or non-numeric MS throws NumberFormatException, which ends run.
                    case "wait": AppDriver.settle(Long.parseLong(arg)); break;
                    case "restart": AppDriver.restart(); break;
                    case "offline": AppDriver.network(false); break;
                    case "online": AppDriver.network(true); break;
                    case "camera": done = AppDriver.camera(arg); break;
                    case "shot": done = AppDriver.shot(arg); break;
                    // Settling after the answer lets the app handle it before the screen is
                    // printed.
                    case "wechat": done = WeChat.answer(); AppDriver.settle(); break;
                    case "push": done = AppDriver.push(arg); break;
                    // Blank lines print nothing, not even the screen.
                    case "": continue;
                    default: done = false;
                }
                // A failed or unknown action is echoed with "? ", but the screen is still printed.
                if (!done) System.out.println("? " + line);
                print();
            }
        }

        /** The screen, the toasts shown since the last step and what waits in WeChat. */
        private static void print() {
            System.out.print(AppDriver.screen());
            for (String t : AppDriver.toasts()) System.out.println("toast: " + t);
            if (WeChat.asked() != null) System.out.println(WeChat.asked());
            // An empty line ends each step's output.
            System.out.println();
        }
    }
}
