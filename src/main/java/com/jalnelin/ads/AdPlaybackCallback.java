package com.jalnelin.ads;

/**
 * Receives the player's ad event labels (those starting with "ad_") and the end of ad playback.
 */
public interface AdPlaybackCallback {
    void onAdEvent(String label);
    void onAdFinished();
}
