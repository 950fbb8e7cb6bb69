/*
 * Declares the app's subclass of Heytap's compatible data-message callback service, adding no
 * behavior.
 */
package com.lanlarex.tiyatir.service;

import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

public class SPOppoPushServiceLow extends CompatibleDataMessageCallbackService {
}
