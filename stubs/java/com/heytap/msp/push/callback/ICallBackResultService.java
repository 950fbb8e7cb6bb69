// Stand-in for the OPPO (Heytap) push SDK's ICallBackResultService (com.heytap.msp.push.callback),
// not served by any registry (push services command phones): the callback this app implements. Own code.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    /** code 0 for success. */
    void onRegister(int code, String registerId);

    void onUnRegister(int code);

    void onError(int code, String message);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);

    void onSetPushTime(int code, String time);
}
