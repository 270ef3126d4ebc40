// Stand-in for ExoPlayer v1's hls.HlsPlaylist, which is not served: a parsed HLS media playlist.
package com.google.android.exoplayer.hls;

import java.util.ArrayList;
import java.util.List;

public class HlsPlaylist {

    public static class Segment {
        public final double durationSecs;
        public final String url;

        Segment(double durationSecs, String url) {
            this.durationSecs = durationSecs;
            this.url = url;
        }
    }

    public final String baseUri;
    public final List<Segment> segments = new ArrayList<>();
    public int mediaSequence;
    public int targetDurationSecs;
    /** A playlist without #EXT-X-ENDLIST is live: it grows while the stream runs. */
    public boolean live = true;

    HlsPlaylist(String baseUri) {
        this.baseUri = baseUri;
    }

    public long getDurationMs() {
        double secs = 0;
        for (Segment segment : segments) secs += segment.durationSecs;
        return Math.round(secs * 1000);
    }

    @Override
    public String toString() {
        return "HlsPlaylist " + baseUri + " (" + (live ? "live" : "vod") + ", sequence " + mediaSequence + ", "
                + segments.size() + " segments, " + getDurationMs() + " ms)";
    }
}
