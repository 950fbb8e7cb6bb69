// Stand-in for the vivo push SDK's OpenClientPushMessageReceiver (com.vivo.push.sdk), not served
// by any registry (push services command phones): the receiver base this app extends. The app
// overrides none of its callbacks, so an arriving broadcast has nothing to be handed to. Own code.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OpenClientPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
