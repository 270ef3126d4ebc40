/*
 * Callbacks for queueing an item at the front, at the back or as next, plus the device map and
 * connection status.
 */
package com.jalnelin.cast;

import java.util.HashMap;

public interface CastListener {

    void onQueueFront(String id, Object item);

    HashMap<String, CastDevice> getDevices();

    void onQueueBack(String id, Object item);

    void onQueueNext(String id, Object item);

    boolean isConnected();
}
