/*
 * Walks the phone's network interfaces and turns each IPv4 address of an up, non-loopback
 * interface into a NetworkInfo2. It sets the Wi-Fi and hotspot flags from the interface name
 * alone.
 */
package app.jaltatia.controller;

import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 网络工具
 */
public final class NetworkUtils2 {

    /**
     * Static helper only; it cannot be instantiated.
     */
    private NetworkUtils2() {}

    /**
     * The phone's IPv4 networks on interfaces that are up, loopback excluded. Android names Wi-Fi
     * interfaces wlan*, and a hotspot it serves ap*, swlan* or softap*.
     */
    public static List<NetworkInfo2> getNetworks() {
        List<NetworkInfo2> networks = new ArrayList<>();
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                String name = nif.getName();
                // The flags come only from the name prefix: wlan0 gives isWifi true, ap0 gives
                // isHotspot true, and a name with neither prefix leaves both false.
                boolean hotspot = name.startsWith("ap") || name.startsWith("swlan") || name.startsWith("softap");
                for (InterfaceAddress address : nif.getInterfaceAddresses()) {
                    // IPv6 addresses are skipped, and an interface with two IPv4 addresses yields
                    // two entries.
                    if (address.getAddress() instanceof Inet4Address) {
                        networks.add(new NetworkInfo2(address.getAddress().getHostAddress(),
                                address.getNetworkPrefixLength(), name.startsWith("wlan"), hotspot));
                    }
                }
            }
        } catch (SocketException ignored) {
        }
        // A SocketException ends the scan, so the list then holds only what was gathered before
        // it, possibly nothing.
        return networks;
    }
}
