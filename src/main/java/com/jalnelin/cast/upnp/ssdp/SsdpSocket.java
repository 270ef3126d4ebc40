package com.jalnelin.cast.upnp.ssdp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;

/**
 * The SSDP socket. Searches go to the SSDP address, by default the group 239.255.255.250:1900; the
 * system properties jalnelin.ssdp.host and jalnelin.ssdp.port change it (e.g. to 127.0.0.1 and a
 * free port). On the group the socket joins it on the SSDP port, so it also hears NOTIFYs; on any
 * other address it binds a free port and hears the replies sent back to it.
 */
public class SsdpSocket {
    private final DatagramSocket socket;
    /**
     * Read once per socket. A later change to the properties affects new sockets and each
     * SearchRequest, but not this socket.
     */
    private final InetSocketAddress address = address();

    /** The SSDP address, as set by the properties when the call is made. */
    public static InetSocketAddress address() {
        return new InetSocketAddress(System.getProperty("jalnelin.ssdp.host", "239.255.255.250"),
                Integer.getInteger("jalnelin.ssdp.port", 1900));
    }

    public SsdpSocket() throws IOException {
        if (address.getAddress().isMulticastAddress()) {
            // Binding the SSDP port and joining the group are both needed to receive datagrams
            // sent to the group.
            MulticastSocket multicast = new MulticastSocket(address.getPort());
            multicast.joinGroup(address.getAddress());
            socket = multicast;
        } else {
            // A free local port; replies to a search come back to the port it was sent from.
            socket = new DatagramSocket();
        }
    }

    public void send(String message) throws IOException {
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, address));
    }

    /** Blocks until a datagram arrives. */
    public DatagramPacket receive() throws IOException {
        // A new buffer on each call, so returned packets never share data. A longer datagram is
        // cut to 8192 bytes.
        DatagramPacket packet = new DatagramPacket(new byte[8192], 8192);
        socket.receive(packet);
        return packet;
    }

    /** Ends a receive in progress with an IOException; later sends and receives throw one too. */
    public void close() {
        socket.close();
    }
}
