/*
 * Stand-in for a TV (a device): a DLNA MediaRenderer on 127.0.0.1 for tests and local runs. It
 * serves a UPnP device description at /description.xml and answers the AVTransport
 * (SetAVTransportURI, Play, Pause, Stop, Seek, GetPositionInfo, GetTransportInfo) and
 * RenderingControl (GetVolume, SetVolume, SetMute) SOAP actions, keeping the state they set. It
 * plays nothing: the position advances with the clock while PLAYING, in a track of one hour.
 * Run alone: java stubs/renderer/TvRenderer.java PORT [NAME]
 */
package stubs.renderer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TvRenderer {

    public static final int DURATION_SECONDS = 3600;

    public final HttpServer server;
    public final String name;
    public volatile String uri = "";
    public volatile String state = "NO_MEDIA_PRESENT";
    public volatile int volume = 30;
    public volatile boolean mute;
    private long positionMs;
    private long since;

    public TvRenderer(int port, String name) throws IOException {
        this.name = name;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // The description also advertises a scpd.xml and an event URL for each service, but only
        // these three paths have handlers, so fetching an SCPD or subscribing to events gets 404
        // in this stub, where a real renderer serves both.
        server.createContext("/description.xml", this::description);
        server.createContext("/AVTransport/control", this::control);
        // Both control URLs share one handler, so either URL accepts every action of both
        // services, unlike a real renderer, which answers an action only at its own service's URL.
        // The handler also ignores the InstanceID, Channel, Speed and Unit arguments.
        server.createContext("/RenderingControl/control", this::control);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        TvRenderer tv = new TvRenderer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "Stand-in TV");
        System.out.println("TV stand-in: http://127.0.0.1:" + tv.port() + "/description.xml");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /* Seconds played, advancing with the clock while PLAYING. */
    public synchronized int position() {
        long ms = positionMs + ("PLAYING".equals(state) ? System.currentTimeMillis() - since : 0);
        return (int) Math.min(ms / 1000, DURATION_SECONDS);
    }

    private void description(HttpExchange exchange) throws IOException {
        String udn = "uuid:" + UUID.nameUUIDFromBytes((name + port()).getBytes(StandardCharsets.UTF_8));
        send(exchange, 200, "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>\n<device>\n"
                + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>\n"
                + "<friendlyName>" + escape(name) + "</friendlyName>\n<manufacturer>Stand-in</manufacturer>\n"
                + "<modelName>TV stand-in</modelName>\n<UDN>" + udn + "</UDN>\n<serviceList>\n"
                + service("AVTransport") + service("RenderingControl") + "</serviceList>\n</device>\n</root>");
    }

    private static String service(String id) {
        return "<service><serviceType>urn:schemas-upnp-org:service:" + id + ":1</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:" + id + "</serviceId><SCPDURL>/" + id + "/scpd.xml</SCPDURL>"
                + "<controlURL>/" + id + "/control</controlURL><eventSubURL>/" + id + "/event</eventSubURL></service>\n";
    }

    private synchronized void control(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String header = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
        String serviceType = header.contains("#") ? header.substring(0, header.indexOf('#')) : "";
        String action = header.substring(header.indexOf('#') + 1);
        String out = "";
        long now = System.currentTimeMillis();
        switch (action) {
            case "SetAVTransportURI":
                uri = arg(body, "CurrentURI");
                state = "STOPPED";
                positionMs = 0;
                break;
            case "Play":
                if (uri.isEmpty()) {
                    fault(exchange, 701, "Transition not available");
                    return;
                }
                positionMs = position() * 1000L;
                since = now;
                state = "PLAYING";
                break;
            case "Pause":
                positionMs = position() * 1000L;
                state = "PAUSED_PLAYBACK";
                break;
            case "Stop":
                positionMs = 0;
                state = "STOPPED";
                break;
            case "Seek":
                Matcher m = Pattern.compile("(\\d+):(\\d{2}):(\\d{2})").matcher(arg(body, "Target"));
                if (!m.matches()) {
                    fault(exchange, 711, "Illegal seek target");
                    return;
                }
                positionMs = (Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3))) * 1000;
                since = now;
                break;
            case "GetPositionInfo":
                String time = time(position());
                out = "<Track>1</Track><TrackDuration>" + time(DURATION_SECONDS) + "</TrackDuration><TrackMetaData></TrackMetaData>"
                        + "<TrackURI>" + escape(uri) + "</TrackURI><RelTime>" + time + "</RelTime><AbsTime>" + time + "</AbsTime>"
                        + "<RelCount>2147483647</RelCount><AbsCount>2147483647</AbsCount>";
                break;
            case "GetTransportInfo":
                out = "<CurrentTransportState>" + state + "</CurrentTransportState>"
                        + "<CurrentTransportStatus>OK</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>";
                break;
            case "GetVolume":
                out = "<CurrentVolume>" + volume + "</CurrentVolume>";
                break;
            case "SetVolume":
                volume = Integer.parseInt(arg(body, "DesiredVolume"));
                break;
            case "SetMute":
                String desired = arg(body, "DesiredMute");
                mute = desired.equals("1") || desired.equalsIgnoreCase("true");
                break;
            default:
                fault(exchange, 401, "Invalid Action");
                return;
        }
        send(exchange, 200, envelope("<u:" + action + "Response xmlns:u=\"" + serviceType + "\">" + out + "</u:" + action + "Response>"));
    }

    private static void fault(HttpExchange exchange, int code, String description) throws IOException {
        send(exchange, 500, envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode>"
                + "<errorDescription>" + description + "</errorDescription></UPnPError></detail></s:Fault>"));
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    private static void send(HttpExchange exchange, int status, String xml) throws IOException {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /* An action argument's text with XML escapes undone; "" when absent. */
    private static String arg(String body, String name) {
        Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>(.*?)</" + name + ">", Pattern.DOTALL).matcher(body);
        return m.find() ? m.group(1).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&") : "";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String time(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
