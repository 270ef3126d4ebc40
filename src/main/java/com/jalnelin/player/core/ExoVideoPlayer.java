/*
 * Names the engine-backed adapter for the player package and adds no behaviour of its own.
 */
package com.jalnelin.player.core;

import android.widget.VideoView;

import com.jalnelin.player.core.adapter.PlayerAdapter;

public class ExoVideoPlayer extends PlayerAdapter {

    public ExoVideoPlayer(VideoView surface, String url) {
        super(surface, url);
    }
}
