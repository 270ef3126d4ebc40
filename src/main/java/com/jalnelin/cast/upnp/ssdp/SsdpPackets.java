/*
 * Every check decodes the whole datagram as UTF-8 through PacketParser on each call. isNotify
 * tests only the start line, case-insensitively, while isAlive and isByeBye read only the NTS
 * header and do not check the start line.
 */
package com.jalnelin.cast.upnp.ssdp;

import com.jalnelin.core.VastLogger;

import java.net.DatagramPacket;

/**
 * Classifies NOTIFY datagrams: ssdp:alive announces a device, ssdp:byebye its departure (NTS header).
 */
public class SsdpPackets {

    public static boolean isNotify(DatagramPacket packet) {
        return PacketParser.getText(packet).regionMatches(true, 0, "NOTIFY * HTTP/1.1", 0, 17);
    }

    public static boolean isAlive(DatagramPacket packet) {
        // A missing NTS header gives null, which equalsIgnoreCase treats as no match, so the
        // result is false.
        return "ssdp:alive".equalsIgnoreCase(PacketParser.getHeader(packet, "NTS"));
    }

    public static boolean isByeBye(DatagramPacket packet) {
        return "ssdp:byebye".equalsIgnoreCase(PacketParser.getHeader(packet, "NTS"));
    }

    public static void logUnknown(DatagramPacket packet) {
        VastLogger.logVerboseTagged("SsdpPackets", "Unknown packet: " + PacketParser.getText(packet));
    }
}
