// Stand-in for the OPPO (Heytap) push SDK's CompatibleDataMessageCallbackService
// (com.heytap.msp.push.service), not served by any registry (push services command phones): the
// service base this app extends for older phones, the same as DataMessageCallbackService. Own code.
package com.heytap.msp.push.service;

public class CompatibleDataMessageCallbackService extends DataMessageCallbackService {
}
