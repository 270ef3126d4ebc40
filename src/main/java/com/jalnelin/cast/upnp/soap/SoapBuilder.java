package com.jalnelin.cast.upnp.soap;

import java.util.Map;

/**
 * Builds the SOAP envelope of a UPnP action: the arguments in the map's order, values XML-escaped,
 * a null value as an empty element.
 */
public class SoapBuilder {

    public String build(String action, String serviceType, Map<String, String> arguments) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>");
        xml.append("<u:").append(action).append(" xmlns:u=\"").append(escape(serviceType)).append("\">");
        for (Map.Entry<String, String> argument : arguments.entrySet()) {
            // Only the value is escaped. A key goes in verbatim, so keys must already be valid XML
            // element names.
            xml.append('<').append(argument.getKey()).append('>').append(escape(argument.getValue()))
                    .append("</").append(argument.getKey()).append('>');
        }
        return xml.append("</u:").append(action).append("></s:Body></s:Envelope>").toString();
    }

    private static String escape(String value) {
        // "&" is replaced first, so the "&" of the entities added after it is not escaped again:
        // "<" becomes "&lt;", not "&amp;lt;".
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
