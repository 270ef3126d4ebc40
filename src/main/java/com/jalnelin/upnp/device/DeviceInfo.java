/*
 * Abstract holder for the fields of a UPnP device description, plus a listener for device events.
 * The fields are protected, which also opens them to the description parser in this package, and
 * that parser writes them directly.
 */
package com.jalnelin.upnp.device;

import com.jalnelin.upnp.control.DeviceListener;
import com.jalnelin.upnp.control.device.IconInfo;
import com.jalnelin.upnp.control.device.RendererDevice;
import com.jalnelin.upnp.control.device.ServiceInfo;

import java.util.ArrayList;

public abstract class DeviceInfo {

    protected DeviceListener listener;

    /**
     * On first use, creates a listener that ignores both events and keeps it, so callers can
     * notify without a null check.
     */
    protected DeviceListener getListener() {
        if(listener == null){
            listener = new DeviceListener() {
                @Override
                public void onDeviceAdded(RendererDevice device) {}

                @Override
                public void onDeviceRemoved(RendererDevice device) {}
            };
        }
        return listener;
    }

    protected String namespace;
    protected String configId;
    protected String majorVersion;
    protected String minorVersion;

    protected String urlBase;

    protected String deviceType;
    protected String friendlyName;
    protected String manufacturer;
    protected String manufacturerUrl;
    protected String modelDescription;
    protected String modelName;
    protected String modelNumber;
    protected String modelUrl;
    protected String serialNumber;
    protected String udn;
    protected String upc;
    protected String presentationUrl;

    /**
     * Both lists start empty and are filled by appending; getIcons returns the list itself, not a
     * copy.
     */
    protected ArrayList<IconInfo> icons = new ArrayList<>();
    protected ArrayList<ServiceInfo> services = new ArrayList<>();


    public ArrayList<IconInfo> getIcons() {
        return icons;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getUdn() {
        return udn;
    }
}
