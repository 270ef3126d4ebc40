/*
 * Contract for a cast target: identity and name, loading a URL with metadata, the active flag,
 * playback state and playback stats.
 */
package com.jalnelin.cast;

import com.jalnelin.cast.core.PlaybackStats;

public interface CastDevice {

    String getId();

    void connect(String url, String metadata);

    void setActive(boolean on);

    String getIconUrl(int requestedWidth, int requestedHeight);

    String getName();

    boolean isActive();

    boolean isPlaying();

    PlaybackStats getStats();

}
