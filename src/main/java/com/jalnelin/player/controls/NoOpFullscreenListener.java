/*
 * Ignores fullscreen changes, and its isFullscreen returns null rather than a Boolean value.
 */
package com.jalnelin.player.controls;

import com.jalnelin.common.FullscreenListener;

class NoOpFullscreenListener implements FullscreenListener {
    @Override
    public Boolean isFullscreen() {
        return null;
    }

    @Override
    public void setFullscreen(boolean visible) {
    }
}
