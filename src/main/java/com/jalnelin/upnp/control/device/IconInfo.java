package com.jalnelin.upnp.control.device;

import com.jalnelin.upnp.device.BaseIcon;

/**
 * Adds nothing to BaseIcon; RendererDevice.selectIconUrl reads its size, type and URL.
 */
public class IconInfo extends BaseIcon {
}
