// Stand-in for ExoPlayer v1's TrackRenderer, which is not served: a renderer reads its HLS sample
// source and keeps the settings messages give it.
package com.google.android.exoplayer;

import com.google.android.exoplayer.hls.HlsSampleSource;

import java.util.HashMap;
import java.util.Map;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
    final HlsSampleSource source;
    final Map<Integer, Object> settings = new HashMap<>();

    protected TrackRenderer(HlsSampleSource source) {
        this.source = source;
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        settings.put(messageType, message);
    }
}
