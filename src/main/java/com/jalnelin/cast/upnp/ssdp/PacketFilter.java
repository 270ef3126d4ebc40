package com.jalnelin.cast.upnp.ssdp;

import java.net.DatagramPacket;

/**
 * Tells an answer to an M-SEARCH ("HTTP/1.1 200 OK") from other datagrams.
 */
public class PacketFilter {

    public static boolean isSearchResponse(DatagramPacket packet) {
        // 15 is the length of "HTTP/1.1 200 OK". Case is ignored, and a shorter text gives false.
        return PacketParser.getText(packet).regionMatches(true, 0, "HTTP/1.1 200 OK", 0, 15);
    }
}
