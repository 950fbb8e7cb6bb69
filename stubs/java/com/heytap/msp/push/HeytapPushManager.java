// Stand-in for the OPPO (Heytap) push SDK's HeytapPushManager (com.heytap.msp.push), not served
// by any registry (push services command phones): registration answers with a random id, with
// only the members this app calls. Own code.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public final class HeytapPushManager {
    private static boolean initialized;

    private HeytapPushManager() {
    }

    public static void init(Context context, boolean debug) {
        initialized = true;
    }

    /** Answers on the main thread: onRegister(0, id) after init, else onError. */
    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        // appKey and appSecret go unchecked here, unlike in the SDK.
        boolean ok = initialized;
        String id = UUID.randomUUID().toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) callback.onRegister(0, id);
            else callback.onError(-1, "HeytapPushManager.init was not called");
        });
    }
}
