package com.jalnelin.cast;

import java.util.HashMap;

/**
 * Callbacks for queueing items and for querying discovered devices and connection state.
 */
public interface CastListener {

    void onQueueFront(String id, Object val);

    HashMap<String, CastDevice> getDevices();

    void onQueueBack(String id, Object val);

    void onQueueNext(String id, Object val);

    boolean isConnected();
}
