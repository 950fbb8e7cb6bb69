// Stand-in for the Mi Push SDK's PushMessageReceiver (com.xiaomi.mipush.sdk), not served by any
// registry (push services command phones): the receiver base this app extends, with the
// callbacks it overrides. Own code.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the push broadcasts into callbacks: with a "command" extra, a command result (and, for
 * "register", the registration result); else a message with "content", "topic", "alias" and
 * "user_account" extras, arrived for ACTION_MESSAGE_ARRIVED and clicked for ACTION_RECEIVE.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    static final String ACTION_RECEIVE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    static final String EXTRA_COMMAND = "command";
    static final String EXTRA_RESULT_CODE = "result_code";
    static final String EXTRA_ARGUMENTS = "arguments";

    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra(EXTRA_COMMAND);
        if (command != null) {
            MiPushCommandMessage message = new MiPushCommandMessage(command,
                    intent.getStringArrayListExtra(EXTRA_ARGUMENTS), intent.getLongExtra(EXTRA_RESULT_CODE, -1));
            onCommandResult(context, message);
            if ("register".equals(command)) onReceiveRegisterResult(context, message);
            return;
        }
        if (!intent.hasExtra("content")) return;
        MiPushMessage message = new MiPushMessage(intent.getStringExtra("content"), intent.getStringExtra("topic"),
                intent.getStringExtra("alias"), intent.getStringExtra("user_account"));
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) onNotificationMessageArrived(context, message);
        else if (ACTION_RECEIVE.equals(intent.getAction())) onNotificationMessageClicked(context, message);
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
