/*
 * Builds the AVTransport Play request for one renderer. The service is looked up once in the
 * constructor, and the overrides give the Action base the action name, the ordered InstanceID and
 * Speed arguments, the names list and the logging flag.
 */
package com.jalnelin.upnp.avtransport.actions;

import com.jalnelin.upnp.control.device.RendererDevice;
import com.jalnelin.upnp.control.device.ServiceInfo;
import com.jalnelin.upnp.control.device.action.Action;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class PlayAction extends Action {

    private RendererDevice device;
    private ServiceInfo service;

    public PlayAction(RendererDevice device){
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
        return "Play";
    }

    @Override
    protected HashMap<String, String> getArguments() {
        // SOAP wants the arguments in order.
        HashMap<String, String> map  = new LinkedHashMap<>();
        map.put("InstanceID","0");
        // Speed "1" asks the UPnP AVTransport service for normal forward playback rate.
        map.put("Speed","1");
        return map;
    }

    @Override
    protected String[] getNames() {
        return new String[]{getName(),"Pause"};
    }

    @Override
    protected boolean shouldLog() {
        return true;
    }
}
