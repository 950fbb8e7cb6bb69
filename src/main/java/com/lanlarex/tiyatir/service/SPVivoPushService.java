/*
 * Registers a push receiver whose behaviour comes entirely from OpenClientPushMessageReceiver.
 */
package com.lanlarex.tiyatir.service;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class SPVivoPushService extends OpenClientPushMessageReceiver {

}
