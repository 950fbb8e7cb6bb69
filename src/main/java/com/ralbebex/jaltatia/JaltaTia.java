/*
 * Acts as a process-wide entry point that wires a DiscoveryManager, an AuthManager, an AesCipher
 * and a RemoteConfigManager together, and keeps one controller per device id. initialize must run
 * first: it verifies the app id, then takes DLNA ports from a one-day cache or from the remote
 * config, and startDiscovery only reaches the discovery manager once authorization holds. Cast and
 * playlist pushes go through createController, which reuses a connected controller or stores and
 * connects a new one, and then look that controller up again by device id. shutdown stops the
 * discovery threads and clears the singleton, so a later getInstance builds a fresh one.
 */
package com.ralbebex.jaltatia;

import android.content.Context;

import com.ralbebex.jaltatia.auth.AuthManager;
import com.ralbebex.jaltatia.config.RemoteConfigManager;
import com.ralbebex.jaltatia.control.JaltaTiaControllerInterface;
import com.ralbebex.jaltatia.control.ControllerFactory;
import com.ralbebex.jaltatia.discovery.DiscoveryManager;
import com.ralbebex.jaltatia.discovery.DiscoveryStrategy;
import com.ralbebex.jaltatia.discovery.protocol.DlnaDiscovery;
import com.ralbebex.jaltatia.model.JaltaTiaDevice;
import com.ralbebex.jaltatia.model.JaltaTiaPlaylist;
import com.ralbebex.jaltatia.model.MediaType;
import com.ralbebex.jaltatia.protocol.OperationCallback;
import com.ralbebex.jaltatia.protocol.OperationResponse;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import app.jaltatia.controller.AesCipher;
import app.jaltatia.controller.IntegerListTypeToken;

/**
 * JaltaTia SDK 主入口类（单例模式）。
 * 负责协调设备发现、设备连接及设备控制等核心业务流程。
 * 需先调用 initialize() 进行授权校验。
 */
public class JaltaTia {

    /**
     * Set only by getInstance and reset to null by shutdown; the constructor is public, so
     * instances built directly are not registered here.
     */
    public static JaltaTia instance;
    public final DiscoveryManager discoveryManager;
    /**
     * Keyed by JaltaTiaDevice.getDeviceId(); a controller is inserted before its connect finishes,
     * so an entry does not mean the device is connected.
     */
    public final ConcurrentHashMap<String, JaltaTiaControllerInterface> controllers;
    public final AuthManager authManager;
    public final AesCipher encryptionManager;
    public final RemoteConfigManager remoteConfigManager;
    /**
     * Stored before verification starts and kept even when verification fails.
     */
    public String appId;

    /**
     * 构造函数，初始化各个管理器
     */
    public JaltaTia(Context context) {
        discoveryManager = new DiscoveryManager(context);
        controllers = new ConcurrentHashMap<>();
        authManager = new AuthManager(context);
        encryptionManager = new AesCipher();
        remoteConfigManager = new RemoteConfigManager(context);
    }

    /**
     * 获取 JaltaTia SDK 的单例实例
     */
    public static synchronized JaltaTia getInstance(Context context) {
        // The context is used only on the first call; later calls return the existing instance
        // whatever context is passed.
        if (instance == null) {
            instance = new JaltaTia(context);
        }
        return instance;
    }

    /**
     * 获取 SDK 版本信息
     */
    public static String getVersion() {
        return "1.0.0";
    }

    public static String getName() {
        return "JaltaTia Android SDK";
    }

    /* 初始化 SDK 并进行授权校验 */
    public void initialize(String appId, final OperationCallback callback) {
        this.appId = appId;
        // The caller's callback does not fire on authorization alone; it fires only after the DLNA
        // port step below.
        authManager.verify(appId, new AuthManager.AuthCallback() {
            @Override
            public void onSuccess() {
                RemoteConfigManager.ConfigCallback configCallback = new RemoteConfigManager.ConfigCallback() {
                    @Override
                    public void onSuccess(List<Integer> ports) {
                        discoveryManager.setDlnaPorts(ports);
                        callback.onResult(OperationResponse.success());
                    }

                    @Override
                    public void onError(Exception e) {
                        // A config failure still reports success to the caller, but setDlnaPorts
                        // is not called.
                        callback.onResult(OperationResponse.success());
                    }
                };
                // 一天内缓存的 DLNA 端口配置直接使用，否则重新拉取
                List<Integer> ports = null;
                // Any failure while reading or parsing the cached JSON is swallowed and leaves
                // ports null, which forces a remote fetch.
                try {
                    String cached = remoteConfigManager.prefs.getString("dlna_ports", null);
                    if (cached != null) {
                        Type type = new IntegerListTypeToken().getType();
                        ports = remoteConfigManager.gson.fromJson(cached, type);
                    }
                } catch (Exception e) {
                }
                // A missing timestamp defaults to 0, so the computed age is the whole epoch offset
                // and the cache counts as stale.
                long lastUpdate = remoteConfigManager.prefs.getLong("last_update", 0L);
                // 86400000 ms is 24 hours: a non-empty list saved 23 hours ago is reused, while an
                // empty list, or one saved 25 hours ago, leads to fetchConfig.
                if (ports != null && !ports.isEmpty() && System.currentTimeMillis() - lastUpdate < 86400000L) {
                    configCallback.onSuccess(ports);
                } else {
                    remoteConfigManager.fetchConfig(configCallback);
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onResult(OperationResponse.error(e));
            }
        });
    }

    /* 检查 SDK 授权是否有效 */
    public boolean isAuthorized() {
        return authManager.isAuthorized();
    }

    /**
     * 添加设备发现监听器
     */
    public void addDiscoveryListener(DeviceDiscoveryListener listener) {
        // Passes the listener straight to setListener; removeDiscoveryListener calls the same
        // method with null.
        discoveryManager.setListener(listener);
    }

    /* 开始设备发现（默认超时时间 10 秒） */
    public void startDiscovery() {
        startDiscovery(10000);
    }

    /**
     * 开始设备发现（需要在授权通过后才能使用）
     */
    public void startDiscovery(int timeoutMillis) {
        // Without authorization this returns silently, so no scan starts and no listener callback
        // is issued from here.
        if (authManager.isAuthorized()) {
            discoveryManager.startDiscovery(timeoutMillis);
        }
    }

    /* 停止设备发现 */
    public void stopDiscovery() {
        discoveryManager.stopDiscovery();
    }

    /* 获取已经发现的所有设备 */
    public List<JaltaTiaDevice> getDevices() {
        return discoveryManager.getDevices();
    }

    /* 根据设备ID获取已发现的设备 */
    public JaltaTiaDevice getDevice(String deviceId) {
        return discoveryManager.getDevice(deviceId);
    }

    /* 移除设备发现监听器 */
    public void removeDiscoveryListener() {
        discoveryManager.setListener(null);
    }

    /* 获取指定设备的控制器 */
    public JaltaTiaControllerInterface getController(JaltaTiaDevice device) {
        // Returns null for a device never passed to createController or already disconnected; an
        // entry can exist while its connect is still running or after it failed.
        return controllers.get(device.getDeviceId());
    }

    /* 创建指定设备的控制器并连接 */
    public void createController(JaltaTiaDevice device, final OperationCallback callback) {
        String deviceId = device.getDeviceId();
        // 检查是否已经连接
        JaltaTiaControllerInterface existingController = controllers.get(deviceId);
        // A connected controller short-circuits with success; a stored controller that is not
        // connected falls through and is replaced.
        if (existingController != null && existingController.isConnected()) {
            callback.onResult(OperationResponse.success());
            return;
        }
        // 创建新的控制器
        final JaltaTiaControllerInterface controller = ControllerFactory.createController(device);
        // Stored before connect, so the id maps to this controller while it connects; the connect
        // outcome does not remove it here.
        controllers.put(deviceId, controller);
        controller.connect(callback);
    }

    /* 断开指定设备 */
    public void disconnectDevice(JaltaTiaDevice device) {
        String deviceId = device.getDeviceId();
        // Removing first means a second call for the same device finds nothing and does nothing.
        JaltaTiaControllerInterface controller = controllers.remove(deviceId);
        if (controller != null) {
            controller.disconnect();
        }
    }

    /* 断开所有连接的设备 */
    public void disconnectAllDevices() {
        // Every stored controller is disconnected, including ones whose connect never succeeded,
        // before the map is emptied.
        for (JaltaTiaControllerInterface controller : controllers.values()) {
            controller.disconnect();
        }
        controllers.clear();
    }

    /* 推送媒体流 */
    public void cast(JaltaTiaDevice device, final String mediaUrl, final String title,
                     final MediaType mediaType, final OperationCallback callback) {
        createController(device, new OperationCallback() {
            @Override
            public void onResult(OperationResponse response) {
                // On a failed connect the caller's callback receives the failed response. Only
                // success leads to pushMedia.
                if (response.isSuccess()) {
                    // The controller is looked up again by id because the connect callback carries
                    // only a response; the else branch covers an entry removed by disconnectDevice
                    // or disconnectAllDevices in the meantime.
                    String deviceId = device.getDeviceId();
                    JaltaTiaControllerInterface controller = controllers.get(deviceId);
                    if (controller != null) {
                        controller.pushMedia(mediaUrl, title, mediaType, callback);
                    } else {
                        callback.onResult(OperationResponse.error(new Exception("设备控制器不存在")));
                    }
                } else {
                    callback.onResult(response);
                }
            }
        });
    }

    /* 向 JaltaTia 设备推送加密播放列表 */
    public void pushEncryptedPlaylist(JaltaTiaDevice device,
                                      JaltaTiaPlaylist playlist,
                                      final OperationCallback callback) {
        // Null and non-JALTATIA devices are rejected before any connection attempt.
        if (device == null || !device.getType().equals(JaltaTiaDevice.DeviceType.JALTATIA)) {
            callback.onResult(OperationResponse.error(new Exception("设备类型不支持加密播放列表")));
            return;
        }
        createController(device, new OperationCallback() {
            @Override
            public void onResult(OperationResponse response) {
                // Only a successful connect leads to pushEncryptedPlaylist, which receives this
                // SDK instance together with the playlist.
                if (response.isSuccess()) {
                    String deviceId = device.getDeviceId();
                    JaltaTiaControllerInterface controller = controllers.get(deviceId);
                    if (controller != null) {
                        controller.pushEncryptedPlaylist(JaltaTia.this, playlist, callback);
                    }
                }
            }
        });
    }

    /**
     * 获取已建立的连接数量
     */
    public int getActiveConnectionCount() {
        // Counts stored controllers, so ones still connecting or whose connect failed are
        // included.
        return controllers.size();
    }

    /**
     * 检查设备支持的能力
     */
    public boolean isCapabilitySupported(JaltaTiaDevice device, String capability) {
        // 目前所有能力均视为支持
        return true;
    }

    /* 获取设备类型 */
    public String getDeviceType(JaltaTiaDevice device) {
        // Reads the type field of the device info, not the JaltaTiaDevice.getType() value that
        // pushEncryptedPlaylist checks.
        return device.getDeviceInfo().type;
    }

    /* 获取授权管理器实例 */
    public AuthManager getAuthManager() {
        return authManager;
    }

    /* 获取加密管理器实例 */
    public AesCipher getEncryptionManager() {
        return encryptionManager;
    }

    /* 获取远程配置管理器实例 */
    public RemoteConfigManager getRemoteConfigManager() {
        return remoteConfigManager;
    }

    /* 清除 DLNA 发现策略的缓存 */
    public void clearDlnaCache() {
        for (DiscoveryStrategy strategy : discoveryManager.strategies) {
            if (strategy instanceof DlnaDiscovery) {
                try {
                    // Calls clearCache by reflection; if the method is absent or throws, the catch
                    // falls back to reset().
                    strategy.getClass().getMethod("clearCache").invoke(strategy);
                } catch (Exception e) {
                    strategy.reset();
                }
            }
        }
    }

    /* 销毁 SDK，释放所有资源（包括单例） */
    public void shutdown() {
        // release runs first, so controllers are disconnected and the listener is dropped before
        // the strategies and executor are stopped.
        release();
        discoveryManager.running = false;
        for (DiscoveryStrategy strategy : discoveryManager.strategies) {
            strategy.shutdown();
        }
        // Waits up to 2 seconds for running tasks, then forces termination; an interrupt during
        // the wait also forces it and restores the thread's interrupt flag.
        if (discoveryManager.executor != null && !discoveryManager.executor.isShutdown()) {
            discoveryManager.executor.shutdown();
            try {
                if (!discoveryManager.executor.awaitTermination(2, TimeUnit.SECONDS)) {
                    discoveryManager.executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                discoveryManager.executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
        discoveryManager.devices.clear();
        // Clearing the reference lets the next getInstance build new managers; callers still
        // holding this object keep its fields.
        instance = null;
    }

    /* 释放所有资源（停止发现、断开设备） */
    public void release() {
        // Leaves the strategy shutdown, the executor and the singleton to shutdown(), which calls
        // this method first.
        stopDiscovery();
        disconnectAllDevices();
        removeDiscoveryListener();
    }
}
