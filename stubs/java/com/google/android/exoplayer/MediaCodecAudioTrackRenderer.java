// Stand-in for ExoPlayer v1's audio renderer, which is not served: it keeps the volume it is given.
package com.google.android.exoplayer;

import com.google.android.exoplayer.hls.HlsSampleSource;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {
    /**
     * The volume is only stored here; ExoPlayer applies it to the audio output.
     */
    public static final int MSG_SET_VOLUME = 2;

    public MediaCodecAudioTrackRenderer(HlsSampleSource source) {
        super(source);
    }
}
