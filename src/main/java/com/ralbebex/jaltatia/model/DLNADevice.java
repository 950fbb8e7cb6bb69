/*
 * Details of one DLNA MediaRenderer as read from its description: identifiers, names, the
 * description location and server header, its network address, and the control addresses of its
 * AVTransport and RenderingControl services.
 */
package com.ralbebex.jaltatia.model;

import java.net.InetAddress;

/**
 * 一台 DLNA MediaRenderer：设备描述中解析出的信息与控制地址。
 */
public class DLNADevice {
    public String deviceId;
    public String friendlyName;
    public String manufacturer;
    public String modelName;
    public String usn;
    public String location;
    public String server;
    public InetAddress address;
    public String avTransportControlURL;
    public String renderingControlURL;

    public String getDeviceId() {
        return deviceId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getUsn() {
        return usn;
    }

    /**
     * usn is the only field with a setter; the others are assigned directly through their public
     * fields.
     */
    public void setUsn(String usn) {
        this.usn = usn;
    }

    public String getLocation() {
        return location;
    }

    public String getServer() {
        return server;
    }

    public InetAddress getAddress() {
        return address;
    }

    public String getAvTransportControlURL() {
        return avTransportControlURL;
    }

    public String getRenderingControlURL() {
        return renderingControlURL;
    }
}
