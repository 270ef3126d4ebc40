package com.jalnelin.provider;

import com.jalnelin.cast.CastDevice;
import com.jalnelin.cast.core.CastHost;

/**
 * Extends CastHost with a getter that returns the connected CastDevice.
 */
public interface HelperProvider extends CastHost {    
    public CastDevice getDevice();

    /** A step of the session (playlist or ad) failed. */
    public void onCastError();
}
