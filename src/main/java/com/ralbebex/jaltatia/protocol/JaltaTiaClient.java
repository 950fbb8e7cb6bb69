/*
 * Holds DeviceInfo, one type string per device, which JaltaTiaDevice sets to "DLNA" when DLNA
 * details are attached.
 */
package com.ralbebex.jaltatia.protocol;

/**
 * JaltaTia 接收端（8899 端口）协议的客户端。
 * 该协议的报文格式不在本工程中，这里只有内置代码用到的设备信息类型。
 */
public class JaltaTiaClient {

    /* 设备信息 */
    public static class DeviceInfo {
        public final String type;

        public DeviceInfo(String type) {
            this.type = type;
        }
    }
}
