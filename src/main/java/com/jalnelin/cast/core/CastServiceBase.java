/*
 * Base service that keeps the map of discovered devices and runs the discovery sources. onCreate
 * creates a polling source and a media-route source, initializes each one and starts a refresh
 * every 10 seconds. onDestroy releases the sources and cancels the timer. Every change to the
 * device map is broadcast, followed by the resulting availability.
 */
package com.jalnelin.cast.core;

import android.app.Service;
import android.os.Handler;

import com.jalnelin.cast.CastDevice;

import java.util.HashMap;
import java.util.HashSet;

public abstract class CastServiceBase extends Service implements CastHost {
    protected String tag = this.getClass().getSimpleName();
    /**
     * Keyed by device id. A device added again with the same id replaces the earlier one.
     */
    protected HashMap<String, CastDevice> devices = new HashMap<>();
    HashSet<DiscoveryLifecycle> lifecycles = new HashSet<>();
    /**
     * Bound to the looper of the thread that constructs the service, which then runs the refresh
     * ticks.
     */
    private Handler handler = new Handler();
    protected String appKey;

    /**
     * Clears pending callbacks first so only one tick is ever queued. Each tick refreshes every
     * source and schedules the next one 10000 ms later.
     */
    private void scheduleRefresh() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (DiscoveryLifecycle next : lifecycles) {
                    next.refresh();
                }
                scheduleRefresh();
            }
        }, 10000);
    }

    private void addLifecycle(final DiscoveryLifecycle lifecycle) {
        if (lifecycle != null) {
            lifecycles.add(lifecycle);
        }
    }

    /**
     * Ignores null devices, null ids and devices named "Nearby device" in any letter case.
     */
    @Override
    public synchronized void addDevice(CastDevice device) {
        if (device == null) {
            return;
        }
        if (device.getId() == null) {
            return;
        }
        if ("Nearby device".equalsIgnoreCase(device.getName())) {
            return;
        }
        devices.put(device.getId(), device);
        this.sendBroadcastMessage(this.getApplicationContext(), "MSG_DEVICE_ADDED");
        updateAvailability();
    }

    @Override
    public synchronized void removeDevice(String deviceId) {
        if (deviceId == null) {
            return;
        }
        if (devices.containsKey(deviceId)) {
            devices.remove(deviceId);
            this.sendBroadcastMessage(this.getApplicationContext(), "MSG_DEVICE_REMOVED");
            updateAvailability();
        }
    }

    /**
     * Broadcasts MSG_CAST_DEVICE_AVAILABLE when at least one device is known, and the no-device
     * message otherwise.
     */
    protected synchronized void updateAvailability() {
        int size = devices.size();
        if (size > 0) {
            this.sendBroadcastMessage(this.getApplicationContext(), "MSG_CAST_DEVICE_AVAILABLE");
        } else {
            this.sendBroadcastMessage(this.getApplicationContext(), "MSG_NO_CAST_DEVICE_ON_NETOWRK");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        addLifecycle(new com.jalnelin.cast.discovery.PollingDiscovery(this.getApplicationContext(),this));
        addLifecycle(new com.jalnelin.cast.router.MediaRouteDiscovery(this.getApplicationContext(),this));
        for (DiscoveryLifecycle next: lifecycles) {
            next.initialize();
        }
        scheduleRefresh();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (DiscoveryLifecycle next: lifecycles) {
            next.release();
        }
        handler.removeCallbacksAndMessages(null);
    }

}
