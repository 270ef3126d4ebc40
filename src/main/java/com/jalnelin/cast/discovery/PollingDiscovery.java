/*
 * Discovers renderers over SSDP and reports those with an AV transport service to the host as
 * DiscoveredDevice objects. It also watches a device after a load: recheckDevice polls every 2000
 * ms until the device reports finished, then notifies the host of a player state change.
 */
package com.jalnelin.cast.discovery;

import android.content.Context;
import android.os.Handler;

import com.jalnelin.cast.core.CastHost;
import com.jalnelin.cast.core.DiscoveryLifecycle;
import com.jalnelin.cast.core.DiscoveryProvider;
import com.jalnelin.upnp.control.DeviceListener;
import com.jalnelin.upnp.control.SsdpClient;
import com.jalnelin.upnp.control.device.RendererDevice;

public class PollingDiscovery extends DiscoveryProvider implements DiscoveryLifecycle {

    /**
     * Shared by all rechecks, so a new recheck cancels any pending one, even one for another
     * device.
     */
    Handler handler = new Handler();
    protected SsdpClient client;

    public PollingDiscovery(Context context, CastHost host) {
        super(context, host);
    }

    /**
     * Renderers without AV transport are skipped for both add and remove. Removal goes by the
     * renderer's UDN, the same id that getId returns.
     */
    @Override
    public void initialize() {
        client = new SsdpClient(context);
        client.setListener(new DeviceListener() {

            @Override
            public void onDeviceAdded(final RendererDevice renderer) {
                if (!renderer.hasAvTransport()) {
                    return;
                }
                host.addDevice(new DiscoveredDevice(renderer, PollingDiscovery.this));
            }

            @Override
            public void onDeviceRemoved(final RendererDevice renderer) {
                if (!renderer.hasAvTransport()) {
                    return;
                }
                host.removeDevice(renderer.getUdn());
            }
        });

        client.start();
    }

    public void recheckDevice(final DiscoveredDevice device) {
        if (device.hasFinished()) {
            this.host.onPlayerStateChanged();
            return;
        }
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                recheckDevice(device);
            }
        }, 2000);
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (this.client != null) {
            this.client.stop();
        }
    }

    /**
     * Called on each refresh tick of the base service. Sends a new search once initialize has
     * created the client.
     */
    @Override
    public void refresh() {
        if (this.client != null) {
            this.client.search();
        }
    }

    public void notifyHost() {
        this.host.onPlayerStateChanged();
    }

}
