package com.jalnelin.player;

/**
 * What the player tells its host screen: the loaded media's details, each event label, and the end
 * of the playlist.
 */
public interface EventTracker {
    void onPlayerInfo(PlayerInfo info);

    /**
     * Receives every label, including the "ad_" ones that also go to the ad callback.
     */
    void onVideoEvent(String label);

    void onPlaybackCompleted();
}
