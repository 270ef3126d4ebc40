package com.jalnelin.player.controls;

import com.jalnelin.common.UiController;

/**
 * Both hideControls and showControls do nothing.
 */
class NoOpUiVisibility implements UiController {
    @Override
    public void hideControls() {
    }

    @Override
    public void showControls() {
    }
}
