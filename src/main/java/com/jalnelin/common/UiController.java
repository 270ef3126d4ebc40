package com.jalnelin.common;

/**
 * The host screen's controls, which VtnVideoPlayer.setUiController hands to the player controller:
 * hidden when the player's overlay hides, shown when it shows.
 */
public interface UiController {
    public void showControls();
    public void hideControls();
}
