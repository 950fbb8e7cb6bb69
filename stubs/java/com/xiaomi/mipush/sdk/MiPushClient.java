// Stand-in for the Xiaomi Mi Push SDK (com.xiaomi.mipush.sdk), not served by any registry (push
// services command phones): registration answers with a random id, with only the members this
// app calls. Own code.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.UUID;

public final class MiPushClient {
    private MiPushClient() {
    }

    /**
     * Answers like the push service would: a "register" command result (code 0, the new id as its
     * argument) is broadcast to this app's {@link PushMessageReceiver}.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        // appId and appKey are ignored here; the SDK registers with them.
        ArrayList<String> arguments = new ArrayList<>();
        arguments.add(UUID.randomUUID().toString().replace("-", ""));
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, "register")
                .putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, 0L)
                .putStringArrayListExtra(PushMessageReceiver.EXTRA_ARGUMENTS, arguments));
    }
}
