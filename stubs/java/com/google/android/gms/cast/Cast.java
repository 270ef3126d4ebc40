// Stand-in for Google Cast's Cast (play-services-cast), which is not served here: only its Listener,
// whose events (none, with no Cast device here) a session would receive.
package com.google.android.gms.cast;

public final class Cast {

    /**
     * Empty here; the library's Listener has callbacks such as onApplicationDisconnected.
     */
    public static class Listener {
    }
}
