/*
 * Adds nothing to BaseService; RendererDevice and ActionQueue read its id, type and control URL.
 */
package com.jalnelin.upnp.control.device;

import com.jalnelin.upnp.device.BaseService;

public class ServiceInfo extends BaseService {
}
