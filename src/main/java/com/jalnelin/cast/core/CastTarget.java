/*
 * Holds the connected device for display. getName falls back to "Unknown" while no device is set.
 */
package com.jalnelin.cast.core;

public class CastTarget {
    private com.jalnelin.cast.CastDevice device;

    public String getName() {
        if (this.device != null) {
            return this.device.getName();
        } else {
            return "Unknown";
        }
    }

    public void setDevice(com.jalnelin.cast.CastDevice device) {
        this.device = device;
    }
}
