/*
 * Describes one SOAP call for ActionQueue: the device, service, action name and arguments it
 * needs. ActionQueue calls its hooks after the response or error.
 */
package com.jalnelin.upnp.control.device.action;

import com.jalnelin.upnp.control.device.RendererDevice;
import com.jalnelin.upnp.control.device.ServiceInfo;

import java.util.HashMap;

public abstract class Action {
    private boolean enabled = true;

    protected abstract RendererDevice getDevice();

    protected abstract ServiceInfo getService();

    protected abstract String getName();

    protected abstract HashMap<String, String> getArguments();

    /**
     * Names of queued actions this one replaces when enqueued. By default this is its own name,
     * and null replaces nothing.
     */
    protected String[] getNames() {
        return new String[]{this.getName()};
    }

    public void onSuccess() {
    }

    protected void onResponse(String body) {
    }

    public void onFailure() {
    }

    protected void onError(String error) {
    }

    protected boolean shouldLog() {
        return true;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
