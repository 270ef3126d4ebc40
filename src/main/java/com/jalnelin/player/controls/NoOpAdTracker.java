/*
 * Accepts ad events and ad-finished notices and ignores both.
 */
package com.jalnelin.player.controls;

import com.jalnelin.ads.AdPlaybackCallback;

public class NoOpAdTracker implements AdPlaybackCallback {
    @Override
    public void onAdEvent(String label) {
    }

    @Override
    public void onAdFinished() {
    }
}
