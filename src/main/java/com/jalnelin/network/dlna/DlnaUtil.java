/*
 * Picks the network interface to use: the first interface that is up, is not loopback, has a name
 * starting with "wlan", and holds a non-IPv6 address. Returns null when none qualifies.
 */
package com.jalnelin.network.dlna;

import com.jalnelin.core.VastLogger;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class DlnaUtil {

    public static NetworkInterface findWifiInterface() throws IOException {
        for (NetworkInterface netint : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            VastLogger.logVerboseTagged("VtnDlnaUtil", netint.getDisplayName());
            if (!netint.isLoopback() && netint.isUp()) {
                if (netint.getName().startsWith("wlan")) {
                    // Returns on the first address that is not IPv6, so an interface with only
                    // IPv6 addresses is passed over.
                    for (InetAddress addr : Collections.list(netint.getInetAddresses())) {
                        // IPv6 addresses are always skipped
                        boolean isIpv6 = addr instanceof Inet6Address;
                        if (isIpv6 || isIpv6 && !addr.isReachable(3000)) {
                            continue;
                        }
                        VastLogger.logVerboseTagged("VtnDlnaUtil",  "myip: " + String.format("ni: %s, ia: %s\n", netint, addr));
                        return netint;
                    }
                }
            }
        }
        // No interface matched; callers have to handle null.
        return null;
    }

}
