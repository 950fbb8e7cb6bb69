package com.lanlarex.tiyatir.general;

import android.app.Application;

import androidx.room.Room;

import com.blankj.utilcode.util.Utils;
import com.downloader.PRDownloader;
import com.lanlarex.tiyatir.helper.SPPlayerManager;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.service.SPPushUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sets up what every screen relies on before the first activity starts: SPUtils' context, the
 * download database, the WeChat API (share and pay use it before any login), push and downloads.
 */
public class SPApplication extends Application {
    /**
     * Placeholder of the WeChat app id, as WXEntryActivity and SPUserArchiveItem write it.
     */
    static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * AES-128/CBC key and iv (16 characters each): the invite QR code encrypts the user id with
     * them and web pages get them through SPJsInterface.getAesKey, so both sides share the pair.
     */
    public static String aesKey = "TiyatirQrcodeKey";
    /**
     * Each value must stay 16 single-byte characters for AES-128 and the CBC IV. Changing either
     * breaks existing QR codes and the web pages' decryption.
     */
    public static String aesIv = "TiyatirQrcodeIv0";

    /**
     * Downloads are read and written on the main thread (e.g. the download list), so the
     * database allows main-thread queries.
     */
    public static SPDatabase database;

    /**
     * Null until onCreate runs.
     */
    private static SPApplication app;

    public IWXAPI wechatApi;
    /** Its users remove managers while iterating it (SPShortPlayItem.start, SPShortPlayerFragment.onDestroy). */
    public List<SPPlayerManager> playerManagerList = new CopyOnWriteArrayList<>();

    public static SPApplication app() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so app() works inside every init call below.
        app = this;
        // SPUtils gets its context before anything else here can use it.
        SPUtils.init(this);
        Utils.init(this);
        database = Room.databaseBuilder(this, SPDatabase.class, "tiyatir.db").allowMainThreadQueries().build();
        wechatApi = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, true);
        // Registers the same app id that createWXAPI was given.
        wechatApi.registerApp(WECHAT_APP_ID);
        SPPushUtils.initPush(this);
        PRDownloader.initialize(this);
    }
}
