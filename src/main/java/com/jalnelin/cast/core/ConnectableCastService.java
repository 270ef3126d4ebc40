/*
 * Adds a single connected device, and the target that names it, on top of the discovery base.
 */
package com.jalnelin.cast.core;

import com.jalnelin.cast.CastDevice;
import com.jalnelin.core.VastLogger;

public abstract class ConnectableCastService extends CastServiceBase {

    protected CastTarget target = new CastTarget();
    protected CastDevice device;

    /**
     * Null is ignored. Switching devices deactivates the old one before activating the new one,
     * and the target follows the switch.
     */
    @Override
    public void connectDevice(final CastDevice device) {
        if (device == null) {
            return;
        }
        if (this.device != null && this.device != device) {
            this.device.setActive(false);
        }
        this.device = device;
        this.device.setActive(true);
        target.setDevice(this.device);
        VastLogger.logVerboseTagged(tag, "Connect to device: " + this.device.getName()
                                             + ", " + this.device.getId());
    }

    /**
     * True once any non-null device has been connected.
     */
    @Override
    public boolean isConnected() {
        return device != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
