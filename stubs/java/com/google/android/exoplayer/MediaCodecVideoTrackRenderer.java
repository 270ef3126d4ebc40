// Stand-in for ExoPlayer v1's video renderer, which is not served: it keeps the surface it is given.
package com.google.android.exoplayer;

import com.google.android.exoplayer.hls.HlsSampleSource;

public class MediaCodecVideoTrackRenderer extends TrackRenderer {
    /**
     * The surface is only stored here; ExoPlayer renders video frames onto it.
     */
    public static final int MSG_SET_SURFACE = 1;

    public MediaCodecVideoTrackRenderer(HlsSampleSource source) {
        super(source);
    }
}
