/*
 * Mutable holder for the track URI, duration and position of the playing item. The numbers start
 * at 0 and the URI at null until they are set.
 */
package com.jalnelin.cast.core;

public final class PlaybackStats {

    private long duration;
    private String trackUri;
    private long position;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTrackUri(String trackUri) {
        this.trackUri = trackUri;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(final long position) {
        this.position = position;
    }

    public String getTrackUri() {
        return trackUri;
    }
}
