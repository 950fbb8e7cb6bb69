/*
 * Declares the app's subclass of the Heytap data-message callback service, adding no behavior.
 */
package com.lanlarex.tiyatir.service;

import com.heytap.msp.push.service.DataMessageCallbackService;

public class SPOppoPushServiceHight extends DataMessageCallbackService {
}
