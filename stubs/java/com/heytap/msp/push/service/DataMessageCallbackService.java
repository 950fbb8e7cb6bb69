// Stand-in for the OPPO (Heytap) push SDK's DataMessageCallbackService
// (com.heytap.msp.push.service), not served by any registry (push services command phones): the
// service base this app extends, declaring nothing of its own; nothing binds to it. Own code.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DataMessageCallbackService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
