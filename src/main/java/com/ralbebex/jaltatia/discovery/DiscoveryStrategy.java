/*
 * One way of finding devices, started with the networks to search, a timeout and a listener for
 * its events. An implementation must report onDiscoveryFinished once per start, since
 * DiscoveryManager counts those to decide when a scan is over.
 */
package com.ralbebex.jaltatia.discovery;

import com.ralbebex.jaltatia.model.JaltaTiaDevice;

import java.util.List;

import app.jaltatia.controller.NetworkInfo2;

/**
 * 一种设备发现方式（如 DLNA）。startDiscovery 异步运行，结束时回调 onDiscoveryFinished。
 */
public interface DiscoveryStrategy {

    String getName();

    void startDiscovery(List<NetworkInfo2> networks, int timeoutMs, DiscoveryListener listener);

    /* 停止并释放线程池 */
    void stop();

    /* 只停止正在进行的扫描 */
    void halt();

    /* 清除发现状态 */
    default void reset() {
        stop();
    }

    default void shutdown() {
        stop();
    }

    /**
     * 发现事件，strategy 为事件来源的策略名
     */
    interface DiscoveryCallback {
        void onDeviceFound(JaltaTiaDevice device);

        void onProgress(String strategy, int current, int total);

        void onError(String strategy, String message);

        void onDiscoveryFinished(String strategy);
    }
}
