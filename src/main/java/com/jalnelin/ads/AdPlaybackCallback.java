package com.jalnelin.ads;

/**
 * Receives the loaded ad tag URL and the end of ad playback.
 */
public interface AdPlaybackCallback {
    void onAdTagLoaded(String adTagUrl);
    void onAdFinished();
}
