/*
 * Represents a renderer found over SSDP, built from the device description at its LOCATION URL.
 * create fills a new instance through DeviceDescriptionParser and returns the parse result, which
 * may be null. The device chooses an icon for a target size and resolves relative URLs against its
 * location. It plays media by queuing Stop, SetAVTransportURI and Play actions on its own
 * ActionQueue, which is made on first use.
 */
package com.jalnelin.upnp.control.device;

import android.content.Context;
import android.os.Handler;

import com.jalnelin.upnp.control.DeviceListener;
import com.jalnelin.upnp.control.device.action.Action;
import com.jalnelin.upnp.control.device.action.ActionQueue;
import com.jalnelin.upnp.avtransport.actions.PlayAction;
import com.jalnelin.upnp.avtransport.actions.StopAction;
import com.jalnelin.upnp.avtransport.uri.SetAvTransportUriAction;
import com.jalnelin.upnp.device.DeviceDescriptionParser;
import com.jalnelin.upnp.device.DeviceInfo;
import com.jalnelin.core.VastLogger;

import java.net.URI;
import java.util.ArrayList;

public class RendererDevice extends DeviceInfo {
    private final Context context;
    private final String location;
    private String tag = this.getClass().getSimpleName();
    /**
     * Caches only a positive lookup; a false result rescans the services on every call.
     */
    private boolean avTransportFound = false;
    Handler handler = new Handler();
    private ActionQueue actionQueue;

    public static RendererDevice create(Context context, final String location) {
        RendererDevice rendererDevice = new RendererDevice(context, location);
        // Returns whatever parse returns; callers must handle null, as SsdpClient.fetchDevice
        // does.
        return (new DeviceDescriptionParser(context, location, rendererDevice)).parse();
    }

    public String getLocation() {
        return this.location;
    }

    // Prefers an exact size match (PNG first), then the closest size, then any other icon
    public String selectIconUrl(int desiredWidth, int desiredHeight) {
        ArrayList<IconInfo> iconInfoList = this.getIcons();
        // A device with no icon list yields null.
        if (iconInfoList == null) {
            return null;
        } else {
            String bestPngMatched = null;
            String bestMatched = null;
            String bestPngNotMatched = null;
            String bestMatchNotPng = null;
            String fallbackPng = null;
            String fallbackOther = null;
            // Sizes are compared by diagonal length. A 48x48 request gives sqrt(4608) ≈ 67.9, and
            // a 64x64 icon gives ≈ 90.5, a diff of about 22.6. Any icon whose diagonal equals the
            // request's counts as exact, whatever its shape.
            double desiredDiagonal = desiredWidth * desiredWidth + desiredHeight * desiredHeight;
            if (desiredDiagonal != 0.0D) {
                desiredDiagonal = Math.sqrt(desiredDiagonal);
            }

            double minDiff = Double.MAX_VALUE;

            for (IconInfo iconInfo : iconInfoList) {
                int w = iconInfo.getWidth();
                int h = iconInfo.getHeight();
                double diagonal = w * w + h * h;
                if (diagonal != 0.0D) {
                    diagonal = Math.sqrt(diagonal);
                }

                double diff = Math.abs(desiredDiagonal - diagonal);
                boolean isPng = "image/png".equalsIgnoreCase(iconInfo.getMimeType());
                // Exact matches overwrite their slot, so the last exact PNG and the last exact
                // other icon in the list win.
                if (diagonal == desiredDiagonal) {
                    if (isPng) {
                        bestPngMatched = this.resolveUrl(iconInfo.getUrl());
                    } else {
                        bestMatched = this.resolveUrl(iconInfo.getUrl());
                    }
                } else if (diff <= minDiff) {
                    minDiff = Math.abs(diff);
                    if (isPng) {
                        bestPngNotMatched = this.resolveUrl(iconInfo.getUrl());
                    } else {
                        bestMatchNotPng = this.resolveUrl(iconInfo.getUrl());
                    }
                } else if (isPng) {
                    fallbackPng = this.resolveUrl(iconInfo.getUrl());
                } else {
                    fallbackOther = this.resolveUrl(iconInfo.getUrl());
                }
            }

            // Used only when there is no exact match: the closest PNG, then the closest non-PNG,
            // then the fallbacks. An empty list reaches the last line and returns null.
            if (bestPngMatched == null && bestMatched == null) {
                if (bestPngNotMatched != null) {
                    return bestPngNotMatched;
                }
                if (bestMatchNotPng != null) {
                    return bestMatchNotPng;
                }
                if (fallbackPng != null) {
                    return fallbackPng;
                }
                if (fallbackOther != null) {
                    return fallbackOther;
                }
            }
            return bestPngMatched != null ? bestPngMatched : bestMatched;
        }
    }

    /**
     * Icon URLs may be relative and resolve against the description URL, so "icon.png" points
     * beside the description file. A null or malformed location or URL (one with spaces, say) makes
     * URI.create throw, and the URL is returned unchanged.
     */
    protected String resolveUrl(final String url) {

        try {
            URI baseUri = URI.create(this.getLocation());
            URI relativeUri = URI.create(url);
            // An absolute icon URL resolves to itself, so only relative ones change.
            return String.valueOf(baseUri.resolve(relativeUri));
        } catch (NullPointerException | IllegalArgumentException ignored) {
        }

        return url;
    }

    public RendererDevice(Context context, String location) {
        this.context = context.getApplicationContext();
        this.location = location;
    }

    /**
     * Called by SsdpClient once the description has loaded, which is why the log line says Add.
     */
    public void setListener(DeviceListener listener) {
        this.listener = listener;
        VastLogger.logVerboseTagged(this.tag, "Add  [" + this.location + "]");
    }

    /**
     * The queue is created on first use, so a device that never plays has none. All of a device's
     * actions share this one queue and run one at a time.
     */
    public void addActions(Action... actionArray) {
        if (this.actionQueue == null) {
            this.actionQueue = new ActionQueue(this.context);
        }

        this.actionQueue.enqueue(actionArray);
    }

    public boolean hasAvTransport() {
        if (!this.avTransportFound) {
            for (ServiceInfo current : this.services) {
                // Matches by substring, so any service id containing the AVTransport id counts.
                if (current.getServiceId() != null && current.getServiceId().contains("urn:upnp-org:serviceId:AVTransport")) {
                    this.avTransportFound = true;
                    break;
                }
            }
        }

        return this.avTransportFound;
    }

    /**
     * Returns the first service whose id contains serviceName, or null. "AVTransport" matches any
     * id that contains that text.
     */
    public ServiceInfo findService(String serviceName) {
        for (ServiceInfo current : this.services) {
            if (current.getServiceId() != null && current.getServiceId().contains(serviceName)) {
                return current;
            }
        }

        return null;
    }

    public boolean loadMedia(String streamURL) {

        // With no AVTransport service, nothing is queued and false is returned. True means the
        // actions were queued, not that playback started.
        if (this.hasAvTransport() && this.findService("AVTransport") != null) {
            // These are three separate enqueue calls. With the default getNames, each drops a
            // waiting action of the same name, so a second loadMedia before the first has run
            // replaces the pending Stop, SetAVTransportURI and Play with the new URL's.
            this.addActions(new StopAction(this));
            this.addActions(new SetAvTransportUriAction(this, streamURL));
            this.addActions(new PlayAction(this));
            return true;
        } else {
            return false;
        }

    }
}
