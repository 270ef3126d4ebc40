/*
 * Adapts a discovered renderer to CastDevice and tracks its playback. connect loads a URL on the
 * renderer, then hands the device to its PollingDiscovery, which polls hasFinished until playback
 * ends. A failed load tells the host at once. getStats and hasFinished each queue a renderer
 * action whose result later updates the shared fields.
 */
package com.jalnelin.cast.discovery;

import com.jalnelin.cast.CastDevice;
import com.jalnelin.cast.core.PlaybackStats;
import com.jalnelin.core.VastLogger;
import com.jalnelin.core.VastUtils;
import com.jalnelin.upnp.control.device.RendererDevice;
import com.jalnelin.upnp.avtransport.responses.PositionInfoAction;
import com.jalnelin.upnp.avtransport.responses.TransportInfoAction;

/**
 * Wraps a renderer. Its state is updated by asynchronous actions, so getters return the
 * last known values.
 */
public class DiscoveredDevice implements CastDevice {

    private final PollingDiscovery owner;
    private final RendererDevice renderer;
    private PlaybackStats stats;
    private boolean active;
    private boolean playing;
    /**
     * Set once the transport goes from a playing state to a non-playing one. Cleared by connect.
     */
    private boolean finished;

    public DiscoveredDevice(RendererDevice renderer, PollingDiscovery owner) {
        this.renderer = renderer;
        this.owner = owner;
    }

    @Override
    public String getId() {
        return renderer.getUdn();
    }

    /**
     * Resets finished and stats for the new item. If loadMedia returns true, polling for the end
     * begins. If it returns false, a player state change is reported right away.
     */
    @Override
    public void connect(final String url, String metadata) {
        finished = false;
        stats = new PlaybackStats();
        if (renderer.loadMedia(url)) {
            owner.recheckDevice(DiscoveredDevice.this);
            return;
        }
        owner.notifyHost();
    }

    @Override
    public void setActive(boolean on) {
        this.active = on;

    }

    @Override
    public String getName() {
        return renderer.getFriendlyName();
    }

    /**
     * Returns the renderer's icon URL chosen for the requested size.
     */
    @Override
    public String getIconUrl(int requestedWidth, int requestedHeight) {
        return renderer.selectIconUrl(requestedWidth, requestedHeight);
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public boolean isPlaying() {
        return this.playing;
    }

    /**
     * Queues a position query and returns the current stats object, which the query result fills
     * in afterwards.
     */
    @Override
    public PlaybackStats getStats() {
        renderer.addActions(new PositionInfoAction(renderer) {

            @Override
            public void onResult(PositionInfoAction action) {
                VastLogger.logPollTagged("CAST_STATS", action.getTrackDuration() + ", " + action.getAbsCount()
                        + ", " + action.getAbsTime() + ", " + action.getRelCount() + ", " + action.getRelTime()
                        + ", " + action.getTrackUri() + ", " + action.getTrack());
                if (stats == null) {
                    stats = new PlaybackStats();
                }
                stats.setTrackUri(action.getTrackUri());
                // A negative parse result counts as duration 0.
                int duration = VastUtils.parseDuration(action.getTrackDuration());
                if (duration < 0) {
                    duration = 0;
                }
                stats.setDuration(duration);
                // Relative time is preferred, and a result of 0 or less falls back to absolute
                // time. A position that is still not positive, or that exceeds the duration,
                // becomes 0. Example: duration 120, relative 0 and absolute 150 give position 0.
                int position = VastUtils.parseDuration(action.getRelTime());
                if (position <= 0) {
                    position = VastUtils.parseDuration(action.getAbsTime());
                }
                if (position > 0) {
                    if (position > duration) {
                        position = 0;
                    }
                } else {
                    position = 0;
                }
                stats.setPosition(position);
            }
        });
        return stats;
    }

    // The transport state is queried asynchronously; the last known result is returned.
    public boolean hasFinished() {
        renderer.addActions(new TransportInfoAction(renderer) {

            @Override
            public void onResult(TransportInfoAction action) {
                String state = getCurrentTransportState();
                boolean was = playing;
                // PLAYING, PAUSED_PLAYBACK and TRANSITIONING count as playing. Every other state,
                // including unknown ones, counts as stopped.
                if ("PLAYING".equalsIgnoreCase(state)) {
                    playing = true;
                } else if ("PAUSED_PLAYBACK".equalsIgnoreCase(state)) {
                    playing = true;
                } else if ("TRANSITIONING".equalsIgnoreCase(state)) {
                    playing = true;
                } else if ("NO_MEDIA_PRESENT".equalsIgnoreCase(state)) {
                    playing = false;
                } else if ("STOPPED".equalsIgnoreCase(state)) {
                    playing = false;
                } else {
                    playing = false;
                }
                // Only a change from playing to stopped sets finished, so a device never seen
                // playing is not reported as finished. The flag stays set until the next connect.
                if (was && !playing) {
                    finished = true;
                }
            }
        });
        return finished;
    }

}
