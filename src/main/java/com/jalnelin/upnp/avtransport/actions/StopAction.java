/*
 * Builds the AVTransport Stop request for one renderer; the service is found once in the
 * constructor and returned by getService, and the only argument is InstanceID.
 */
package com.jalnelin.upnp.avtransport.actions;

import com.jalnelin.upnp.control.device.RendererDevice;
import com.jalnelin.upnp.control.device.ServiceInfo;
import com.jalnelin.upnp.control.device.action.Action;

import java.util.HashMap;

public class StopAction extends Action {

    private RendererDevice device;
    private ServiceInfo service;

    public StopAction(RendererDevice device){
        super();
        this.device = device;
        this.service = device.findService("AVTransport");
    }

    @Override
    protected RendererDevice getDevice() {
        return this.device;
    }

    @Override
    protected ServiceInfo getService() {
        return this.service;
    }

    @Override
    protected String getName() {
        return "Stop";
    }

    @Override
    protected HashMap<String, String> getArguments() {
        HashMap<String, String> map  = new HashMap<>();
        // InstanceID 0 is the default transport instance defined by UPnP AVTransport; with a
        // single argument, a plain HashMap has no ordering to lose.
        map.put("InstanceID","0");
        return map;
    }

    @Override
    protected String[] getNames() {
        return new String[]{getName(),"Play","Pause","Seek"};
    }
}
