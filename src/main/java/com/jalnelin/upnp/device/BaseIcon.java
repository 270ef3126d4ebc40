package com.jalnelin.upnp.device;

/**
 * An icon of a device description; DeviceDescriptionParser writes the fields.
 */
public class BaseIcon {
    protected String mimeType;
    protected int width;
    protected int height;
    /**
     * depth has no getter, so only this package and subclasses can read it.
     */
    protected int depth;
    protected String url;

    public String getMimeType() {
        return mimeType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }
}
