package com.jalnelin.cast.upnp.ssdp;

import java.net.InetSocketAddress;

/**
 * An M-SEARCH request; the search target is given as its whole header line, e.g. "ST: ssdp:all".
 */
public class SearchRequest {
    private final String target;

    public SearchRequest(String target) {
        this.target = target;
    }

    @Override
    public String toString() {
        InetSocketAddress address = SsdpSocket.address();
        // MX: 3 lets devices wait up to 3 seconds before replying.
        return "M-SEARCH * HTTP/1.1\r\nHOST: " + address.getHostString() + ":" + address.getPort()
                + "\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\n" + target + "\r\n\r\n";
    }
}
