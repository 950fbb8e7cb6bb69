/*
 * A discovered casting device with a fixed id, name and address. Attaching DLNA details marks it
 * as a DLNA device and sets its device info type to "DLNA"; without them getType reports JALTATIA.
 * ControllerFactory uses that type to pick a controller.
 */
package com.ralbebex.jaltatia.model;

import com.ralbebex.jaltatia.protocol.JaltaTiaClient;

import java.net.InetAddress;

/**
 * 发现到的投屏设备。带有 DLNADevice 的是 DLNA 设备，其余为 JaltaTia 接收端。
 */
public class JaltaTiaDevice {

    public enum DeviceType {
        DLNA,
        JALTATIA
    }

    /**
     * Fixed at construction; only the DLNA details and the device info can change afterwards.
     */
    public final String deviceId;
    public final String name;
    public final InetAddress address;
    public DLNADevice dlnaDevice;
    public JaltaTiaClient.DeviceInfo deviceInfo;

    public JaltaTiaDevice(String deviceId, String name, InetAddress address) {
        this.deviceId = deviceId;
        this.name = name;
        this.address = address;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public InetAddress getAddress() {
        return address;
    }

    public DLNADevice getDlnaDevice() {
        return dlnaDevice;
    }

    /* 关联 DLNA 信息；设备信息的类型随之为 "DLNA"，与 DlnaController.getDeviceType 一致 */
    public void setDlnaDevice(DLNADevice dlnaDevice) {
        this.dlnaDevice = dlnaDevice;
        this.deviceInfo = new JaltaTiaClient.DeviceInfo("DLNA");
    }

    public JaltaTiaClient.DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Derived on every call from whether DLNA details are attached, so setting dlnaDevice directly
     * also changes the type, though not deviceInfo.
     */
    public DeviceType getType() {
        return dlnaDevice != null ? DeviceType.DLNA : DeviceType.JALTATIA;
    }
}
