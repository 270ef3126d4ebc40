/*
 * Contract for turning fullscreen on or off and querying its state.
 */
package com.jalnelin.common;

public interface FullscreenListener {
    void setFullscreen(boolean isFullscreen);
    Boolean isFullscreen();
}
