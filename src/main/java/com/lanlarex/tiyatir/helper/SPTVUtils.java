/*
 * Casts a movie episode or a short video to a discovered TV device through one shared instance,
 * and reports playback back to the app. A caller first invokes play, which stores the media and
 * index and calls startSearch; that opens an action sheet, restarts device discovery and starts a
 * two-second polling loop. Discovery callbacks refill the sheet with device rows or with fallback
 * options, and picking a device sets currentService, casts through onPlay and opens the control
 * screen. The polling loop, onPlay and openControlFragment all talk to other screens through
 * EventBus messages, and onPlay relies on play having already set movie or shortVideoList and
 * playIndex.
 */
package com.lanlarex.tiyatir.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.PopupWindow;

import com.ralbebex.jaltatia.JaltaTia;
import com.ralbebex.jaltatia.DeviceDiscoveryListener;
import com.ralbebex.jaltatia.control.JaltaTiaControllerInterface;
import com.ralbebex.jaltatia.model.JaltaTiaDevice;
import com.ralbebex.jaltatia.model.MediaType;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseActivity;
import com.lanlarex.tiyatir.fragment.airplay.SPAirplayFragment;
import com.lanlarex.tiyatir.fragment.common.SPWebViewFragment;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.model.SPCategory;
import com.lanlarex.tiyatir.model.SPConfig;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.model.SPMovie;
import com.lanlarex.tiyatir.model.SPPlayConfig;
import com.lanlarex.tiyatir.model.SPShortVideo;
import com.lanlarex.tiyatir.model.SPShortVideoList;
import com.lanlarex.tiyatir.view.common.SPLoading;
import com.lanlarex.tiyatir.view.dialog.SPActionSheet;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the listener for both the device sheet's clicks and hides and the casting SDK's
 * discovery events, so every callback updates the same singleton fields.
 */
public class SPTVUtils implements SPActionSheet.Listener<SPCategory>, DeviceDiscoveryListener {


    /**
     * Overwritten on each poll from the device's reported play state, and read by other code
     * through the singleton.
     */
    public SPConstant.PlayerState state = SPConstant.PlayerState.Playing;
    public int duration;
    public int current;
    public SPShortVideoList shortVideoList;
    public PopupWindow tvBtn;
    /**
     * Non-null once a control screen has been opened; openControlFragment uses it to choose
     * between opening a new screen and refreshing the open one, and disconnect clears it.
     */
    public SPAirplayFragment airplayFragment;
    public SPConfig config;
    /**
     * Index into movie.episodes or shortVideoList.videos, whichever of the two play left non-null.
     */
    public int playIndex;
    public SPMovie movie;
    public SPPlayConfig playConfig;
    /**
     * The one polling loop; it is kept so that startSearch and disconnect can remove it from the
     * handler.
     */
    private Runnable positionUpdateRunnable;
    private Handler handler;

    public SPTVUtils() {
        // Bound to the main looper, so the polling runnable always runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public JaltaTia jaltaTia;
    public boolean connected;
    /**
     * The device the user picked; null means none is picked, which makes getController return null
     * and lets onHide release the SDK.
     */
    JaltaTiaDevice currentService;
    SPPlayerManager manager;
    /**
     * Devices from the latest discovery update; onScanFinished tests it for emptiness to decide
     * whether to show the fallback options.
     */
    List<JaltaTiaDevice> list;
    /**
     * Set to null by onHide, so delayed show calls must check it again before using it.
     */
    SPActionSheet actionSheet;

    private static volatile SPTVUtils mInstance;

    /**
     * Double-checked creation on a volatile field, so that only one instance is built even when
     * threads race. After that, every call returns the same object.
     */
    public static SPTVUtils getInstance(SPPlayerManager manager) {
        if (mInstance == null) {
            synchronized (SPPlayer.class) {
                if (mInstance == null) {
                    mInstance = new SPTVUtils();
                }
            }
        }
        // A null manager keeps the manager set earlier, so getInstance() never clears it.
        if (manager != null)
            mInstance.manager = manager;
        return mInstance;
    }

    public static SPTVUtils getInstance() {
        return getInstance(null);
    }

    /**
     * Loads the cached config and starts discovery only after the SDK reports that initialization
     * succeeded. On failure it only logs, and no device rows will appear.
     */
    public void init(Context context) {
        config = SPUtils.getLocalData("config", SPConfig.class);
        jaltaTia = JaltaTia.getInstance(context);
        jaltaTia.initialize("JALTATIA_APP_KEY", response -> {
            if (response.isSuccess()) {
                jaltaTia.addDiscoveryListener(this);
                jaltaTia.startDiscovery(30000);
                Log.i("AopInit", "init success ");
            } else {
                Log.e("AopInit", "init: " + response.getError());
            }
        });
    }

    /**
     * Returns null until a device is picked. The polling loop checks this before every query.
     */
    public JaltaTiaControllerInterface getController() {
        if (currentService == null) {
            return null;
        }
        return jaltaTia.getController(currentService);
    }

    /**
     * Resets the connection state and stops the polling loop. The loop cannot restart until
     * startSearch runs again.
     */
    public void disconnect() {
        jaltaTia.release();
        connected = false;
        currentService = null;
        if (airplayFragment != null) {
            airplayFragment = null;
        }
        if (positionUpdateRunnable != null) {
            handler.removeCallbacks(positionUpdateRunnable);
        }
    }

    /**
     * Clearing movie makes onPlay take the short-video branch.
     */
    public void play(Context context, SPShortVideoList shortVideoList, int playIndex) {
        this.shortVideoList = shortVideoList;
        this.movie = null;
        this.playIndex = playIndex;
        startSearch(context);
    }

    public void play(Context context, SPMovie movie, int playIndex) {
        // Stores what deepCopy returns instead of the caller's object, so the later change to
        // require_resolution is made on this instance's movie.
        this.movie = (SPMovie) movie.deepCopy();
        this.shortVideoList = null;
        this.playIndex = playIndex;
        startSearch(context);
        LokiLogger.i("投屏视频:" + movie.name, "airplay");
    }

    /**
     * Rebuilds the sheet with a searching row and a help row. A saved config's airplayHelp text
     * replaces the default help string.
     */
    private void startSearch(Context context) {
        list = new ArrayList<>();

        ArrayList<SPCategory> data = new ArrayList<>();
        data.add(SPCategory.makeButton(SPUtils.getString(R.string.searching)).setLastOne(true));
        String help = SPUtils.getString(R.string.airplay_help);
        SPConfig config = SPUtils.getLocalData("config", SPConfig.class);
        if (config != null && config.airplayHelp != null) {
            help = config.airplayHelp;
        }
        data.add(SPCategory.create(help).setTextColor(SPColor.text2).setPadding(20).setMarginBottom(10).setLineHeight(24).setAlight(4).setViewColumn(-1).setLastOne(true).setViewType(1032));
        actionSheet = new SPActionSheet(context).setTitle(R.string.choose_tv).setData(data).onClick(this).show();
        // The first call initializes the SDK. Later calls release it and register again, so
        // discovery restarts from a fresh state.
        if (jaltaTia == null) {
            init(context);
        } else {
            jaltaTia.release();
            jaltaTia.addDiscoveryListener(this);
            jaltaTia.startDiscovery(30000);
        }
        // Polling starts before any device is picked; until then each tick only reschedules
        // itself, because getController returns null.
        startPositionUpdates();
    }

    /**
     * Hides the sheet and casts the stored media to currentService. A movie needs its play config
     * fetched first, so its cast, the loading hide and the local pause all happen inside that
     * callback. Only the movie branch sets connected on cast success; otherwise the polling loop
     * sets it.
     */
    public void onPlay() {
        if (actionSheet != null) {
            actionSheet.hide();
        }
        SPLoading.getInstance().show();
        if (movie != null) {
            // For example, playIndex 2 fetches the config of episodes.get(2); the URL it returns
            // is the one that is cast.
            movie.episodes.get(playIndex).getPlayConfig(config -> {
                playConfig = config;
                EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.AirplayUpdateMedia));
                jaltaTia.cast(currentService, playConfig.url, movie.name, MediaType.VIDEO, r2 -> {
                    connected = true;
                });
                SPLoading.getInstance().hide();
                if (manager != null) {
                    // Pauses the local player so the episode does not play on the phone and the TV
                    // at the same time.
                    manager.pause();
                }
            });
        } else if (shortVideoList != null) {
            // Short videos carry their own URL, so this branch casts immediately without fetching
            // anything.
            SPShortVideo shortVideo = shortVideoList.videos.get(playIndex);
            EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.AirplayUpdateMedia));
            jaltaTia.cast(currentService, shortVideo.video_url, shortVideo.name, MediaType.VIDEO, r2 -> {

            });
            SPLoading.getInstance().hide();
        }
    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onScanStarted() {

    }

    @Override
    public void onScanFinished() {
        // Acts only when a scan ends with no devices. In that case the sheet's contents are
        // replaced with the TV-version, mini program and help options.
        if (list.isEmpty()) {
            LokiLogger.i("找不到投屏设备:" + NetworkUtils.getIPAddress(true) + "," + NetworkUtils.getNetworkType().toString(), "airplay_not_found");
            ThreadUtils.runOnUiThread(() -> {
                SPUtils.showInfo(R.string.not_found_airplay);
                ArrayList<SPCategory> data = new ArrayList<>();
                data.add(SPCategory.makeButton(SPUtils.getString(R.string.tv_version)));
                // The mini program option is offered only for a movie and when the config names one.
                if (movie != null && config != null && config.airplayWeapp != null) {
                    data.add(SPCategory.makeButton(SPUtils.getString(R.string.not_found_use_miniapp)).setTextColor(SPColor.wechat).setLastOne(true));
                }
                String help = SPUtils.getString(R.string.airplay_help);
                SPConfig config = SPUtils.getLocalData("config", SPConfig.class);
                if (config != null && config.airplayHelp != null) {
                    help = config.airplayHelp;
                }
                data.add(SPCategory.create(help).setTextColor(SPColor.text2).setPadding(20).setMarginBottom(10).setLineHeight(24).setAlight(4).setViewColumn(-1).setLastOne(true).setViewType(1032));
                if (actionSheet != null) {
                    actionSheet.setData(data);
                    // Reshows the sheet after 100 ms. The sheet is checked again because onHide
                    // may have cleared it during the delay.
                    ThreadUtils.runOnUiThreadDelayed(() -> {
                        if (actionSheet != null) {
                            actionSheet.show();
                        }
                    }, 100);
                }
            });
        }
    }

    @Override
    public void onDeviceListChanged(List<JaltaTiaDevice> services) {
        // Discovery can report before startSearch has created the list.
        if (list == null) {
            list = new ArrayList<>();
        }
        list.clear();
        list.addAll(services);
        ThreadUtils.runOnUiThread(() -> {
            ArrayList<SPCategory> data = new ArrayList<>();
            for (JaltaTiaDevice jaltaTiaDevice : list) {
                if (jaltaTiaDevice == null) {
                    // A null entry returns from the whole lambda rather than skipping that entry,
                    // so the sheet is not updated for this change.
                    return;
                }
                LokiLogger.i("找到投屏设备:" + jaltaTiaDevice.getName(), "airplay_found");
                SPCategory category = SPCategory.makeButton(jaltaTiaDevice.getName());
                category.device = jaltaTiaDevice;
                category.setTextColor(SPColor.text);
                data.add(category);
            }
            // With no valid devices, the sheet keeps its current rows, such as the searching
            // placeholder.
            if (data.isEmpty()) {
                return;
            }
            if (actionSheet != null) {
                actionSheet.setData(data);
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    if (actionSheet != null) {
                        actionSheet.show();
                    }
                }, 100);
            }
        });
    }

    @Override
    public void onHide(SPActionSheet sheet) {
        // Hiding the sheet clears the reference so delayed shows do nothing, and it also stops
        // discovery and, unless a device was picked (its controller is kept), releases the SDK
        // session.
        this.actionSheet = null;
        if (jaltaTia != null) {
            jaltaTia.stopDiscovery();
            if (currentService == null) jaltaTia.release();
        }
    }

    @Override
    public void onItemClick(SPActionSheet sheet, int position, SPCategory category) {
        // Only offered when a movie is set. It asks for a 1080 play config and then launches the
        // configured mini program, passing the play URL, URL-encoded as UTF-8, in the page path.
        if (category.name.equals(SPUtils.getString(R.string.not_found_use_miniapp))) {
            SPLoading.getInstance().show();
            movie.episodes.get(playIndex).require_resolution = "1080";
            movie.episodes.get(playIndex).getPlayConfig(config -> {
                SPLoading.getInstance().hide();
                // The config arrives asynchronously, so this checks that the app context still
                // exists before building the WeChat request.
                if (SPUtils.getContext() == null) {
                    return;
                }
                IWXAPI api = WXAPIFactory.createWXAPI(SPUtils.getContext(), "WECHAT_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                // A mini program named in the saved config takes precedence over the built-in id.
                if (this.config != null && this.config.airplayWeapp != null) {
                    req.userName = this.config.airplayWeapp;
                } else {
                    req.userName = "WECHAT_MINIPROGRAM_ID";
                }
                try {
                    req.path = "/pages/subat/index?url=" + URLEncoder.encode(config.url + "&a=qq.com", "utf-8");
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
                req.miniprogramType = 0;
                api.sendReq(req);
            });
            return;
        }
        // Opens the TV-version page only when the top activity can navigate. Otherwise execution
        // falls through to the checks below.
        if (category.name.equals(SPUtils.getString(R.string.tv_version))) {
            SPWebViewFragment fragment = new SPWebViewFragment();
            fragment.setParam("url", "https://bazar-app.cinema.example?hideBar=true");
            Activity activity = ActivityUtils.getTopActivity();
            if (activity instanceof SPBaseActivity) {
                SPBaseActivity a = (SPBaseActivity) activity;
                a.navigateTo(fragment);
                sheet.hide();
                return;
            }
        }
        // Same handling as the TV-version row, but it opens the help page.
        if (category.name.equals(SPUtils.getString(R.string.help))) {
            SPWebViewFragment fragment = new SPWebViewFragment();
            fragment.setParam("url", "https://www.cinema.example/blog/post?id=11&lang=ug");
            Activity activity = ActivityUtils.getTopActivity();
            if (activity instanceof SPBaseActivity) {
                SPBaseActivity a = (SPBaseActivity) activity;
                a.navigateTo(fragment);
                sheet.hide();
                return;
            }
        }
        // The searching placeholder is not selectable.
        if (category.name.equals(SPUtils.getString(R.string.searching))) {
            return;
        }
        // Any row that matches none of the labels above is treated as a device row carrying its
        // JaltaTiaDevice.
        currentService = category.device;
        // currentService must be set before onPlay, because the cast targets it.
        onPlay();
        openControlFragment();
    }


    /**
     * If no control screen exists, this creates one on the UI thread; the fragment is stored only
     * when the top activity can show it. If one exists, it posts AudioPlayerSwitch so the open
     * screen refreshes.
     */
    public void openControlFragment() {
        if (airplayFragment == null) {
            ThreadUtils.runOnUiThread(() -> {
                Activity activity = ActivityUtils.getTopActivity();
                if (activity instanceof SPBaseActivity) {
                    airplayFragment = new SPAirplayFragment();
                    SPBaseActivity a = (SPBaseActivity) activity;
                    a.navigateTo(airplayFragment);
                }
            });

        } else {
            EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.AudioPlayerSwitch));
        }
    }


    // Polls the cast device every 2 seconds for connection, duration, position and play state
    private void startPositionUpdates() {
        // Removes any earlier loop, so repeated searches never run parallel pollers.
        handler.removeCallbacks(positionUpdateRunnable);
        positionUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                if (getController() != null) {
                    // Also posts AudioPlayerSwitch on each tick, so listeners re-read connected
                    // every two seconds.
                    connected = getController().isConnected();
                    EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.AudioPlayerSwitch));
                    getController().getDuration(response -> {
                        if (response.isSuccess() && response.getData() != null) {
                            int duration = response.getIntData();
                            // Concatenating with an empty string and parsing again yields the same
                            // int, so the posted value equals duration.
                            EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.AirplayUpdateProgress, "duration", Integer.parseInt(duration + "")));
                        }
                    });
                    getController().getCurrentTime(response -> {
                        if (response.isSuccess() && response.getData() != null) {
                            int position = response.getIntData();
                            EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.AirplayUpdateProgress, "current", Integer.parseInt(position + "")));
                        }
                    });
                    getController().getPlayState(response -> {
                        if (response.isSuccess() && response.getData() != null) {
                            String state = response.getStringData();
                            // Any state other than PLAYING, for example a stopped or empty state,
                            // is reported as Pause.
                            if (state.equals("PLAYING")) {
                                // getInstance() returns this same singleton, so this writes the
                                // state field of this object.
                                getInstance().state = SPConstant.PlayerState.Playing;
                                EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.AirplayUpdateState, "state", SPConstant.PlayerState.Playing));
                            } else {
                                getInstance().state = SPConstant.PlayerState.Pause;
                                EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.AirplayUpdateState, "state", SPConstant.PlayerState.Pause));
                            }
                        }
                    });
                }
                // Reschedules itself whether or not a device is connected. Only removeCallbacks,
                // in startSearch or disconnect, ends the loop.
                handler.postDelayed(this, 2000);
            }
        };
        // The first tick runs as soon as the main looper handles it, not after the two-second
        // delay.
        handler.post(positionUpdateRunnable);
    }
}
