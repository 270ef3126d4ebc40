package com.jalnelin.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnelin.stubs.DlnaRenderers;
import com.jalnelin.upnp.control.DeviceListener;
import com.jalnelin.upnp.control.device.IconInfo;
import com.jalnelin.upnp.control.device.RendererDevice;
import com.jalnelin.upnp.control.device.ServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** A renderer's action queue: a new action replaces the queued ones it names. */
@RunWith(RobolectricTestRunner.class)
public class ActionQueueRuleTest {

    /**
     * Up to 500 rounds, each sleeping 20 ms of real time and advancing the main looper by 20 ms,
     * so the wait ends after about 10 s at most.
     */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void aSecondLoadReplacesTheFirstOnesQueuedActions() throws Exception {
        DlnaRenderers renderers = new DlnaRenderers(1);
        DlnaRenderers.Renderer renderer = renderers.renderers.get(0);
        // A one-slot array, because the anonymous listener can only write through a final local.
        final RendererDevice[] added = new RendererDevice[1];
        RendererDevice.create(RuntimeEnvironment.getApplication(), renderer.location).setListener(new DeviceListener() {
            public void onDeviceAdded(RendererDevice device) {
                added[0] = device;
            }

            public void onDeviceRemoved(RendererDevice device) {
            }
        });
        // Waits until the device has been added, and so until it can take loads.
        runUntil(() -> added[0] != null);
        // The first Stop is sent at once; SetAVTransportURI a and Play wait behind it.
        added[0].loadMedia("http://127.0.0.1:1/a.mp4");
        added[0].loadMedia("http://127.0.0.1:1/b.mp4");
        runUntil(() -> renderer.actions.size() >= 4);
        // Four actions rather than six: b's load dropped a's queued SetAVTransportURI and Play,
        // but the Stop already sent stays.
        assertEquals(Arrays.asList("Stop", "Stop", "SetAVTransportURI http://127.0.0.1:1/b.mp4", "Play"), renderer.actions);
        renderers.stopAll();
    }

    @Test
    public void aLocationWithASpaceLeavesIconUrlsAsTheyAreAndTheQueueFree() {
        RendererDevice device = new RendererDevice(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/my renderer/desc.xml");
        IconInfo icon = new IconInfo();
        // Writes the protected field directly, since these tests set fields without going through
        // a parser.
        ReflectionHelpers.setField(icon, "url", "icon.png");
        device.getIcons().add(icon);
        // The relative icon URL comes back unchanged rather than resolved against the location
        // with the space.
        assertEquals("icon.png", device.selectIconUrl(48, 48));
        ServiceInfo avTransport = new ServiceInfo();
        ReflectionHelpers.setField(avTransport, "serviceId", "urn:upnp-org:serviceId:AVTransport");
        ReflectionHelpers.setField(avTransport, "serviceType", "urn:schemas-upnp-org:service:AVTransport:1");
        ReflectionHelpers.setField(avTransport, "controlUrl", "control");
        // Adds the AVTransport service to the device's private list, so loadMedia has a control
        // URL to queue actions for.
        ReflectionHelpers.<java.util.List<ServiceInfo>>getField(device, "services").add(avTransport);
        // Each action that can't be sent is dropped, and the queue goes on to the next load's.
        assertTrue(device.loadMedia("http://127.0.0.1:1/a.mp4") && device.loadMedia("http://127.0.0.1:1/b.mp4"));
    }
}
