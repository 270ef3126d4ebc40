package com.jalnelin.player;

/**
 * What the player tells its host screen: the loaded media's details, each event label, and the end
 * of the playlist.
 */
public interface EventTracker {
    void report(PlayerInfo info);

    void track(String label);

    void flush();
}
