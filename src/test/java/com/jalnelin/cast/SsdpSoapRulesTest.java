/*
 * Checks the static SSDP packet helpers and the SOAP builder on hand-written input. Packets are
 * classified by their start line and NTS header. Headers are looked up by name regardless of case,
 * with the whitespace around the value trimmed. The SOAP envelope is compared as one exact string,
 * so element order, escaping and empty values all matter.
 */
package com.jalnelin.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnelin.cast.upnp.soap.SoapBuilder;
import com.jalnelin.cast.upnp.ssdp.PacketFilter;
import com.jalnelin.cast.upnp.ssdp.PacketParser;
import com.jalnelin.cast.upnp.ssdp.SsdpPackets;

import org.junit.Test;

import java.net.DatagramPacket;
import java.util.LinkedHashMap;
import java.util.Map;

/** The SSDP and SOAP rules discovery and control rest on. */
public class SsdpSoapRulesTest {

    /**
     * Puts two junk bytes in front and builds the packet at offset 2, so the helpers pass only if
     * they honour the packet's offset and length rather than reading the whole buffer.
     */
    private static DatagramPacket packet(String text) {
        byte[] data = ("xx" + text).getBytes();
        return new DatagramPacket(data, 2, data.length - 2);
    }

    @Test
    public void classifiesPacketsAndReadsHeaders() {
        DatagramPacket response = packet("HTTP/1.1 200 OK\r\nlocation:  http://127.0.0.1:1/d.xml \r\nUSN: uuid:a::x\r\n\r\n");
        DatagramPacket alive = packet("NOTIFY * HTTP/1.1\r\nNTS: ssdp:alive\r\nLOCATION: http://h/d\r\n\r\n");
        DatagramPacket byebye = packet("NOTIFY * HTTP/1.1\r\nNT: x\r\nNTS: ssdp:byebye\r\n\r\n");
        DatagramPacket search = packet("M-SEARCH * HTTP/1.1\r\nST: ssdp:all\r\n\r\n");
        assertTrue(PacketFilter.isSearchResponse(response));
        // A search response is not a NOTIFY, and neither a NOTIFY nor an M-SEARCH counts as a
        // search response.
        assertFalse(PacketFilter.isSearchResponse(alive) || SsdpPackets.isNotify(response) || SsdpPackets.isNotify(search));
        assertTrue(SsdpPackets.isNotify(alive) && SsdpPackets.isAlive(alive) && !SsdpPackets.isByeBye(alive));
        assertTrue(SsdpPackets.isByeBye(byebye) && !SsdpPackets.isAlive(byebye));
        // The header is written in lower case with padding around its value; the lookup in upper
        // case must still find it and return the value trimmed.
        assertEquals("http://127.0.0.1:1/d.xml", PacketParser.getHeader(response, "LOCATION"));
        assertEquals("uuid:a::x", PacketParser.getHeader(response, "usn"));
        // A header that the packet lacks gives null.
        assertNull(PacketParser.getHeader(byebye, "LOCATION"));
    }

    @Test
    public void buildsTheEnvelopeWithArgumentsInOrder() {
        // LinkedHashMap keeps insertion order, which the expected string depends on: InstanceID,
        // then CurrentURI, then CurrentURIMetaData.
        Map<String, String> args = new LinkedHashMap<>();
        args.put("InstanceID", "0");
        // The &, < and > in this value must come out as &amp;, &lt; and &gt;.
        args.put("CurrentURI", "http://h/v?a=1&b=<2>");
        // A null value must become an empty element rather than be left out.
        args.put("CurrentURIMetaData", null);
        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:SetAVTransportURI"
                + " xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID>"
                + "<CurrentURI>http://h/v?a=1&amp;b=&lt;2&gt;</CurrentURI><CurrentURIMetaData></CurrentURIMetaData>"
                + "</u:SetAVTransportURI></s:Body></s:Envelope>",
                new SoapBuilder().build("SetAVTransportURI", "urn:schemas-upnp-org:service:AVTransport:1", args));
    }
}
