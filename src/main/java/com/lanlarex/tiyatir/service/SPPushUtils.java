/*
 * Starts push registration for whichever vendor the device ROM reports: Oppo, Vivo or Xiaomi. Each
 * vendor's registration ID is sent to the server through register. The Oppo and Vivo IDs arrive in
 * callbacks set up here. The Xiaomi ID arrives in SPMIPushReceiver, which also calls register.
 */
package com.lanlarex.tiyatir.service;

import android.app.Application;

import com.blankj.utilcode.util.RomUtils;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

public class SPPushUtils {

    public static void initPush(Application application) {
        // The checks are separate ifs, so a ROM that matched more than one vendor would initialise
        // each of them.
        if (RomUtils.isOppo())
            initOppo(application);

        if (RomUtils.isVivo())
            initVivo(application);

        if (RomUtils.isXiaomi())
            initXiaomi(application);
    }

    private static void initOppo(Application application) {
        HeytapPushManager.init(application, true);
        HeytapPushManager.register(application, "YOUR_OPPO_APP_KEY",
                "YOUR_OPPO_APP_SECRET",
                new OppoPushCallback());
    }

    private static void initVivo(Application application) {
        // Exceptions from initialize are swallowed, and turnOnPush below still runs either way.
        try {
            PushClient.getInstance(application).initialize();
        } catch (Exception e) {

        }


        // The registration ID is read and reported with brand "vivo" only when the result code is
        // 0.
        PushClient.getInstance(application).turnOnPush(resultCode -> {
            if (resultCode == 0) {
                String regId = PushClient.getInstance(application).getRegId();
                register(regId, "vivo");
            }
        });
    }

    private static void initXiaomi(Application application) {
        MiPushClient.registerPush(application, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
    }

    public static void register(String regId, String brand) {
        SPApi.post(Boolean.class, "push@push.register").addParam("register_id", regId)
                .addParam("user_id", Integer.valueOf(SPUtils.getUserId()))
                .addParam("brand", brand)
                .onOne(result -> {
                });
    }

    public static class OppoPushCallback implements ICallBackResultService {

        @Override
        public void onRegister(int code, String registerID) {
            // The ID is reported with brand "oppo" only when the code is 0; the other Oppo
            // callbacks do nothing.
            if (code == 0) {
                register(registerID, "oppo");
            }
        }


        @Override
        public void onUnRegister(int i) {

        }

        @Override
        public void onError(int i, String s) {

        }

        @Override
        public void onGetPushStatus(int i, int i1) {

        }

        @Override
        public void onGetNotificationStatus(int i, int i1) {

        }

        @Override
        public void onSetPushTime(int i, String s) {

        }
    }

}
