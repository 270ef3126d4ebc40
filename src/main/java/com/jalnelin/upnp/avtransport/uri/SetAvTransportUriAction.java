/*
 * Builds the SetAVTransportURI request that points a renderer's AVTransport service at a media
 * URI, with optional metadata. The URI and metadata are fixed at construction and returned as
 * ordered SOAP arguments.
 */
package com.jalnelin.upnp.avtransport.uri;

import com.jalnelin.upnp.control.device.RendererDevice;
import com.jalnelin.upnp.control.device.ServiceInfo;
import com.jalnelin.upnp.control.device.action.Action;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class SetAvTransportUriAction extends Action {

    private RendererDevice device;
    private ServiceInfo service;
    private String uri;
    private String uriMetaData;

    public SetAvTransportUriAction(RendererDevice device, String uri){
        // The short form passes null metadata, so CurrentURIMetaData goes into the map with a null
        // value.
        this(device, uri, null);
    }

    public SetAvTransportUriAction(RendererDevice device, String uri, String uriMetaData){
        super();
        this.device = device;
        this.service = device.findService("AVTransport");
        this.uri = uri;
        this.uriMetaData = uriMetaData;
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
        return "SetAVTransportURI";
    }

    @Override
    protected HashMap<String, String> getArguments() {
        // SOAP wants the arguments in order.
        HashMap<String, String> map  = new LinkedHashMap<>();
        // InstanceID 0 is the default AVTransport instance; CurrentURI and CurrentURIMetaData
        // follow in the order the action defines them.
        map.put("InstanceID","0");
        map.put("CurrentURI", uri);
        map.put("CurrentURIMetaData", uriMetaData);
        return map;
    }

    @Override
    protected String[] getNames() {
        return new String[]{getName(),"Play","Pause","Seek"};
    }

    @Override
    protected boolean shouldLog() {
        return true;
    }
}
