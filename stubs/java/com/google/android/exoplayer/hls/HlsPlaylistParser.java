// Stand-in for ExoPlayer v1's hls.HlsPlaylistParser, which is not served: parses an HLS media
// playlist (#EXTINF durations and segment URIs, resolved against the playlist's URL; no
// #EXT-X-ENDLIST means live).
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HlsPlaylistParser implements ManifestFetcher.Parser<HlsPlaylist> {

    @Override
    public HlsPlaylist parse(String connectionUrl, InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line = reader.readLine();
        if (line == null || !line.trim().equals("#EXTM3U")) throw new IOException("not an HLS playlist: " + connectionUrl);
        HlsPlaylist playlist = new HlsPlaylist(connectionUrl);
        double duration = 0;
        // Only four tags are read; #EXT-X-STREAM-INF, #EXT-X-KEY and others are skipped, so a
        // master playlist's variant URIs become segments here, unlike ExoPlayer, whose parser
        // reads master playlists too.
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                duration = Double.parseDouble(line.substring(8).split(",")[0]);
            } else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                playlist.mediaSequence = Integer.parseInt(line.substring(22));
            } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                playlist.targetDurationSecs = Integer.parseInt(line.substring(22));
            } else if (line.equals("#EXT-X-ENDLIST")) {
                playlist.live = false;
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                playlist.segments.add(new HlsPlaylist.Segment(duration, new URL(new URL(connectionUrl), line).toString()));
            }
        }
        return playlist;
    }
}
