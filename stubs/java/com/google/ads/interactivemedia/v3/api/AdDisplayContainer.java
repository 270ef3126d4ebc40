// Stand-in for the IMA SDK (Google's ad service, not served here): only the members the app calls.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/** The app's player the ad plays through, and the view group it would draw its UI in. */
public class AdDisplayContainer {
    private VideoAdPlayer player;
    private ViewGroup container;

    public void setPlayer(VideoAdPlayer player) {
        this.player = player;
    }

    VideoAdPlayer getPlayer() {
        return player;
    }

    public void setAdContainer(ViewGroup container) {
        this.container = container;
    }
}
