package com.jalnelin.upnp.device;

/**
 * A service of a device description; DeviceDescriptionParser writes the fields.
 */
public class BaseService {
    protected String serviceType;
    protected String serviceId;
    /**
     * scpdUrl and eventSubUrl have no getters. Only this package and subclasses read them.
     */
    protected String scpdUrl;
    protected String controlUrl;
    protected String eventSubUrl;

    public String getServiceType() {
        return serviceType;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getControlUrl() {
        return controlUrl;
    }
}
