/*
 * Finds devices on the local network over SSDP and keeps a record of their description URLs. start
 * opens the socket off the main thread, then starts a receive thread and a search. Search
 * responses and alive notifications lead to fetchDevice, which records each LOCATION once and
 * posts a RendererDevice load to the handler; byebye notifications lead to removeDevice. The
 * pendingLocations map serves as both the set of known locations and the lock for devices. stop
 * ends the receive thread, drops queued loads and closes the socket.
 */
package com.jalnelin.upnp.control;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.jalnelin.upnp.control.device.RendererDevice;
import com.jalnelin.cast.upnp.ssdp.PacketFilter;
import com.jalnelin.cast.upnp.ssdp.PacketParser;
import com.jalnelin.cast.upnp.ssdp.SearchRequest;
import com.jalnelin.cast.upnp.ssdp.SsdpPackets;
import com.jalnelin.cast.upnp.ssdp.SsdpSocket;
import com.jalnelin.core.VastLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.HashMap;
import java.util.Map;

public class SsdpClient {
    private SsdpSocket socket;
    private String tag = this.getClass().getSimpleName();
    /**
     * Locations already fetched or being fetched, each mapped to itself. A location in here is not
     * fetched again until a byebye removes it.
     */
    private Map<String, String> pendingLocations = new HashMap();
    /**
     * Loaded devices by description URL, written only under the pendingLocations lock.
     */
    private Map<String, RendererDevice> devices = new HashMap();
    /** LOCATION by device uuid (USN up to "::"), since a byebye carries only the USN. */
    private Map<String, String> usnLocations = new HashMap();
    private DeviceListener listener;
    /**
     * Read by the receive thread and the start callback, hence volatile. It is only ever set to
     * true, so a stopped client cannot be started again.
     */
    private volatile boolean stopped = false;
    private Runnable receiveLoop = new Runnable() {
        public void run() {
            // Keeps receiving after a read error, until stop closes the socket
            while (!SsdpClient.this.stopped) {
                try {
                    while (true) {
                        // The inner loop leaves only through an IOException; the outer check of
                        // stopped then decides whether to read again.
                        DatagramPacket packet = SsdpClient.this.socket.receive();
                        if (PacketFilter.isSearchResponse(packet)) {
                            SsdpClient.this.handleAlive(packet);
                        } else if (SsdpPackets.isNotify(packet)) {
                            SsdpClient.this.handleNotify(packet);
                        }
                    }
                } catch (IOException e) {
                    VastLogger.logErrorTagged(SsdpClient.this.tag, e.getLocalizedMessage());
                }
            }
        }
    };
    private final Context context;

    public SsdpClient(Context context) {
        // Keeps only the application context, so the client holds no reference to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Sends the same search three times, 3 s apart. With no socket it returns without sending. An
     * interrupt cuts a pause short, but the remaining sends still go out.
     */
    private void sendSearch(String searchTarget) throws IOException {
        if (socket == null) {
            return;
        }
        SearchRequest request = new SearchRequest(searchTarget);
        for (int i = 0; i < 3; ++i) {
            socket.send(request.toString());
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ignored) {}
        }
    }




    private void handleAlive(DatagramPacket packet) {
        String location = PacketParser.getHeader(packet, "LOCATION");
        // The key is the USN up to "::", so
        // "uuid:1234::urn:schemas-upnp-org:device:MediaRenderer:1" is stored under "uuid:1234". A
        // missing USN becomes the key "null" through String.valueOf.
        this.usnLocations.put(String.valueOf(PacketParser.getHeader(packet, "USN")).split("::")[0], location);
        this.fetchDevice(location);
    }

    private void handleNotify(DatagramPacket packet) {
        String location = PacketParser.getHeader(packet, "LOCATION");
        // Without a LOCATION header, the location is looked up by device uuid from an earlier
        // alive or search response; if neither is present, location stays null.
        if (location == null) {
            location = this.usnLocations.get(String.valueOf(PacketParser.getHeader(packet, "USN")).split("::")[0]);
        }
        if (SsdpPackets.isAlive(packet)) {
            this.handleAlive(packet);
        } else if (SsdpPackets.isByeBye(packet)) {
            this.removeDevice(location);
        } else {
            SsdpPackets.logUnknown(packet);
        }

    }

    /**
     * Acts only on a known location. It tells the listener if the description had loaded, then
     * forgets the location so the next alive fetches it again; an unknown location does nothing.
     */
    private void removeDevice(String location) {
        synchronized (this.pendingLocations) {
            if (this.pendingLocations.containsKey(location)) {
                RendererDevice rendererDevice = this.devices.get(location);
                if (rendererDevice != null) {
                    VastLogger.logVerboseTagged(this.tag, "Remove " + rendererDevice.getFriendlyName() + " [" + location + "]");
                    if (this.listener != null) {
                        this.listener.onDeviceRemoved(rendererDevice);
                    }
                }

                this.pendingLocations.remove(location);
            }

        }
    }

    /**
     * The location is recorded under the lock before the load is posted, so repeated answers to
     * the three searches load the description only once.
     */
    private void fetchDevice(final String location) {
        synchronized (this.pendingLocations) {
            if (this.pendingLocations.containsKey(location)) {
                return;
            }

            this.pendingLocations.put(location, location);

            // The load runs on the handler's thread and can be dropped by stop before it runs. A
            // null result from create leaves the location pending, so it is not retried until a
            // byebye removes it.
            this.handler.post(new Runnable() {
                public void run() {
                    RendererDevice rendererDevice = RendererDevice.create(SsdpClient.this.context, location);
                    if (rendererDevice != null) {
                        synchronized (SsdpClient.this.pendingLocations) {
                            SsdpClient.this.devices.put(location, rendererDevice);
                        }
                        rendererDevice.setListener(SsdpClient.this.listener);
                    }

                }
            });
        }
    }

    /**
     * Bound to the Looper of the thread that constructs the SsdpClient; description loads run
     * there.
     */
    Handler handler = new Handler();

    public void start() {
        (new AsyncTask<Void, Void, Void>() {
            // Socket creation does I/O, so it runs on the pool; a failure leaves socket null.
            protected Void doInBackground(Void... voids) {
                try {
                    SsdpClient.this.socket = new SsdpSocket();
                } catch (IOException e) {
                    VastLogger.logErrorTagged(SsdpClient.this.tag, e.getLocalizedMessage());
                }
                return null;
            }

            // Runs on the main thread after the socket attempt. The receive loop starts only if
            // the socket opened; a stop that came first closes it instead.
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (SsdpClient.this.stopped) {
                    SsdpClient.this.stop();
                    return;
                }
                if (SsdpClient.this.socket != null) {
                    (new Thread(SsdpClient.this.receiveLoop)).start();
                }
                // Runs even when the socket failed; sendSearch then returns at once.
                SsdpClient.this.search();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Used for removals and handed to each device after it loads, so devices loaded before this
     * call never get it.
     */
    public void setListener(DeviceListener listener) {
        this.listener = listener;
    }

    /**
     * Each call starts a new AsyncTask on the thread pool, so the roughly 9 s of sendSearch do not
     * hold up the app's other AsyncTasks on the serial executor.
     */
    public void search() {
        (new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... voids) {
                try {
                    SsdpClient.this.sendSearch("ST: ssdp:all");
                } catch (IOException e) {
                    VastLogger.logErrorTagged(SsdpClient.this.tag, e.getLocalizedMessage());
                }
                return null;
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Ends the receive loop, drops the fetches not yet run and closes the socket; a search still
     * running then fails its next send.
     */
    public void stop() {
        this.stopped = true;
        // Clears every pending message on this handler, which here are only queued description
        // loads.
        this.handler.removeCallbacksAndMessages(null);
        if (this.socket != null) {
            this.socket.close();
        }
    }

}
