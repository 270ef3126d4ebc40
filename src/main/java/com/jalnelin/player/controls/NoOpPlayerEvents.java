package com.jalnelin.player.controls;

import com.jalnelin.player.EventTracker;
import com.jalnelin.player.PlayerInfo;

/**
 * Drops every player info, video event and playback-completed call.
 */
class NoOpPlayerEvents implements EventTracker {
    @Override
    public void onPlayerInfo(PlayerInfo info) {
    }

    @Override
    public void onPlaybackCompleted() {
    }

    @Override
    public void onVideoEvent(String label) {
    }
}
