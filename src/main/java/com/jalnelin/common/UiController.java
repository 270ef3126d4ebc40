package com.jalnelin.common;

/**
 * Hide and show hooks that VtnVideoPlayer.setUiController hands to the player controller.
 */
public interface UiController {
    public void hide();
    public void show();
}
