package com.jalnelin.player.controls;

import com.jalnelin.player.EventTracker;
import com.jalnelin.player.PlayerInfo;

/**
 * Drops every report, track and flush call.
 */
class NoOpPlayerEvents implements EventTracker {
    @Override
    public void report(PlayerInfo info) {
    }

    @Override
    public void flush() {
    }

    @Override
    public void track(String label) {
    }
}
