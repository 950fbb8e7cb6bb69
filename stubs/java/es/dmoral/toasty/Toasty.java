// Stand-in for the Toasty library (es.dmoral.toasty), not served by any registry: success, error
// and info toasts over android.widget.Toast, with only the members this app calls. Own code.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

/** The platform's text toasts (short unless a duration is given); Toasty's colours and icons are not reproduced. */
public final class Toasty {
    private Toasty() {
    }

    public static Toast success(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast success(Context context, int message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast error(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast error(Context context, int message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast info(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }
}
