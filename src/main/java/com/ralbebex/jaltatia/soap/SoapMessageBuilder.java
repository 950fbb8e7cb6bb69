/*
 * Builds the SOAP envelope of an AVTransport SetAVTransportURI request for instance 0, with the
 * media address escaped into CurrentURI and empty metadata.
 */
package com.ralbebex.jaltatia.soap;

/**
 * SOAP 请求体构造
 */
public class SoapMessageBuilder {

    /* SetAVTransportURI 请求体，媒体地址做 XML 转义 */
    public static String setAVTransportURIBody(String url) {
        // The ampersand is replaced first so the entities added afterwards are not escaped again,
        // e.g. "a?x=1&y=<2>" becomes "a?x=1&amp;y=&lt;2&gt;"; a null url throws
        // NullPointerException.
        String escaped = url.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">\n    <s:Body>\n        <u:SetAVTransportURI xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">\n            <InstanceID>0</InstanceID>\n            <CurrentURI>" + escaped + "</CurrentURI>\n            <CurrentURIMetaData></CurrentURIMetaData>\n        </u:SetAVTransportURI>\n    </s:Body>\n</s:Envelope>";
    }
}
