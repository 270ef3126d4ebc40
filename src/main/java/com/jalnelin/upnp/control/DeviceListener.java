package com.jalnelin.upnp.control;

import com.jalnelin.upnp.control.device.RendererDevice;

/**
 * Receives renderer devices as they are added and removed.
 */
public interface DeviceListener {
    void onDeviceAdded(RendererDevice device);

    void onDeviceRemoved(RendererDevice device);
}
