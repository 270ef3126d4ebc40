package com.jalnelin.cast.upnp.ssdp;

import java.net.DatagramPacket;
import java.nio.charset.StandardCharsets;

/**
 * Reads SSDP datagrams, which are HTTP-style text: a start line and "Name: value" headers.
 */
public class PacketParser {

    public static String getText(DatagramPacket packet) {
        // Only the received length is decoded; the rest of the 8192-byte receive buffer is
        // ignored.
        return new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
    }

    /** The value of the first header with this name (any case), trimmed; null if there is none. */
    public static String getHeader(DatagramPacket packet, String name) {
        for (String line : getText(packet).split("\r?\n")) {
            int colon = line.indexOf(':');
            // colon > 0 skips the start line, which has no colon, and any line that starts with
            // one.
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }
}
