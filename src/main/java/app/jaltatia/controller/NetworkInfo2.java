/*
 * Immutable holder for one IPv4 address of the phone, filled by NetworkUtils2.getNetworks.
 */
package app.jaltatia.controller;

/**
 * 手机的一个 IPv4 网络：地址、前缀长度，以及是否 Wi-Fi、是否本机热点。
 */
public class NetworkInfo2 {
    public final String ip;
    public final int prefixLength;
    public final boolean isWifi;
    public final boolean isHotspot;

    public NetworkInfo2(String ip, int prefixLength, boolean isWifi, boolean isHotspot) {
        this.ip = ip;
        this.prefixLength = prefixLength;
        this.isWifi = isWifi;
        this.isHotspot = isHotspot;
    }
}
