package com.ralbebex.jaltatia;

import com.ralbebex.jaltatia.model.JaltaTiaDevice;

import java.util.List;

/**
 * 设备发现监听器接口。
 * 用于接收 DiscoveryManager 的设备发现事件通知。
 */
public interface DeviceDiscoveryListener {
    /**
     * 当设备列表发生变化时回调
     *
     * @param devices 最新的设备列表（包含已发现的所有设备）
     */
    void onDeviceListChanged(List<JaltaTiaDevice> devices);

    /* 当扫描开始时回调 */
    void onScanStarted();

    /* 当扫描结束时回调 */
    void onScanFinished();

    /* 当发生错误时回调 */
    void onError(String message);
}
