package app.jaltatia.controller;

import com.ralbebex.jaltatia.model.DLNADevice;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * UPnP 设备描述解析
 */
public class DlnaDeviceParser {

    /**
     * Lazy match with DOTALL takes each service block alone, even across lines. A greedy match
     * would run from the first <service> to the last </service>.
     */
    private static final Pattern SERVICE = Pattern.compile("<service>(.*?)</service>", Pattern.DOTALL);

    /**
     * Reads a device description into a DLNADevice. Control URLs are resolved against URLBase, or
     * the description's own URL when there is none. A device with neither an AVTransport nor a
     * RenderingControl service cannot be cast to and gives null.
     */
    public DLNADevice parseDevice(String xml, String descriptionUrl, InetAddress address,
                                  String server, String usn) throws MalformedURLException {
        DLNADevice device = new DLNADevice();
        String base = UpnpResponseParser.tag(xml, "URLBase");
        URL baseUrl = new URL(base == null || base.isEmpty() ? descriptionUrl : base);
        Matcher m = SERVICE.matcher(xml);
        while (m.find()) {
            String type = UpnpResponseParser.tag(m.group(1), "serviceType");
            String control = UpnpResponseParser.tag(m.group(1), "controlURL");
            // A service without a type or control URL is skipped instead of failing the whole
            // device.
            if (type == null || control == null) {
                continue;
            }
            // Matches any version, such as AVTransport:1 or :2. A later service of the same kind
            // overwrites an earlier one.
            if (type.contains(":AVTransport:")) {
                device.avTransportControlURL = new URL(baseUrl, control).toString();
            } else if (type.contains(":RenderingControl:")) {
                device.renderingControlURL = new URL(baseUrl, control).toString();
            }
        }
        if (device.avTransportControlURL == null && device.renderingControlURL == null) {
            return null;
        }
        // Fields are filled only once the device is known to be usable. Missing tags leave them
        // null.
        device.friendlyName = UpnpResponseParser.tag(xml, "friendlyName");
        device.deviceId = UpnpResponseParser.tag(xml, "UDN");
        device.manufacturer = UpnpResponseParser.tag(xml, "manufacturer");
        device.modelName = UpnpResponseParser.tag(xml, "modelName");
        device.location = descriptionUrl;
        device.address = address;
        device.server = server;
        device.usn = usn;
        return device;
    }
}
