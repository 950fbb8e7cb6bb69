// Stand-in for the vivo push SDK's PushClient (com.vivo.push), not served by any registry (push
// services command phones): turning push on answers with a random registration id, with only
// the members this app calls. Own code.
package com.vivo.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class PushClient {
    public interface Listener {
        /** 0 when push is on. */
        void onStateChanged(int state);
    }

    private static PushClient instance;
    private boolean initialized;
    private volatile String regId;

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) instance = new PushClient();
        return instance;
    }

    public void initialize() {
        initialized = true;
    }

    /** Answers on the main thread: 0 and a registration id once initialized, else 1 (not initialized). */
    public void turnOnPush(Listener listener) {
        boolean ok = initialized;
        if (ok && regId == null) regId = UUID.randomUUID().toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(() -> listener.onStateChanged(ok ? 0 : 1));
    }

    /** Null until push has been turned on. */
    public String getRegId() {
        return regId;
    }
}
