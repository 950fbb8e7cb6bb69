/*
 * Pulls single values out of UPnP SOAP responses with regular expressions instead of an XML
 * parser. The tag method finds an element's text, and the parse methods wrap it in small result
 * objects or an int, leaving fields null when an element is missing.
 */
package app.jaltatia.controller;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * UPnP SOAP 应答解析。SOAP 错误（UPnPError）应答中没有结果元素，解析结果为空。
 */
public class UpnpResponseParser {

    /**
     * Hours may have any number of digits, minutes and seconds one or two; an optional fraction is
     * matched but dropped.
     */
    private static final Pattern TIME = Pattern.compile("(\\d+):(\\d{1,2}):(\\d{1,2})(\\.\\d+)?");

    /* GetPositionInfo 的结果 */
    public static class PositionInfo {
        public String relTime;
        public String trackDuration;
        public String trackURI;

        /* "H+:MM:SS[.F]" 转为秒；不是时间（如 NOT_IMPLEMENTED）时返回 null */
        public static Integer parseTimeToSeconds(String time) {
            Matcher m = TIME.matcher(time == null ? "" : time.trim());
            if (!m.matches()) {
                return null;
            }
            // For example "1:02:03.500" gives 1*3600 + 2*60 + 3 = 3723 seconds.
            return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Integer.parseInt(m.group(3));
        }
    }

    /* GetTransportInfo 的结果 */
    public static class TransportInfo {
        public String transportState;
    }

    public PositionInfo parsePositionInfo(String xml) {
        PositionInfo info = new PositionInfo();
        info.relTime = tag(xml, "RelTime");
        info.trackDuration = tag(xml, "TrackDuration");
        info.trackURI = tag(xml, "TrackURI");
        return info;
    }

    public TransportInfo parseTransportInfo(String xml) {
        TransportInfo info = new TransportInfo();
        info.transportState = tag(xml, "CurrentTransportState");
        return info;
    }

    /* GetVolume 的 CurrentVolume；没有或无法解析时为 -1 */
    public int parseVolume(String xml) {
        try {
            // A missing element passes null to parseInt, which throws NumberFormatException, so
            // that case also gives -1; text " 25 " arrives trimmed and gives 25.
            return Integer.parseInt(tag(xml, "CurrentVolume"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The text of the first element of that name, whatever its namespace prefix, with XML escapes
     * undone; null when there is none.
     */
    public static String tag(String xml, String name) {
        // The name goes into the pattern unescaped, the lazy match stops at the first closing tag
        // of that name, and a self-closing element does not match.
        Matcher m = Pattern.compile("<(?:[\\w.-]+:)?" + name + "(?:\\s[^>]*)?>(.*?)</(?:[\\w.-]+:)?" + name + ">", Pattern.DOTALL).matcher(xml);
        if (!m.find()) {
            return null;
        }
        // The &amp; escape is undone last, so "&amp;lt;" becomes the literal "&lt;" and not "<".
        return m.group(1).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
