package com.jalnelin.player.controls;

import com.jalnelin.common.UiController;

/**
 * Both show and hide do nothing.
 */
class NoOpUiVisibility implements UiController {
    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }
}
