// Stand-in for ExoPlayer v1's hls.HlsSampleSource, which is not served: the renderers' source for
// one media playlist. Preparing it loads the playlist's first segment (a real GET), told to the
// event listener on the given handler; it gives the renderers the playlist's duration (unknown
// while live).
package com.google.android.exoplayer.hls;

import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.io.IOException;

public class HlsSampleSource {

    public interface EventListener {
        void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs);

        void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

        void onLoadCanceled(int sourceId, long bytesLoaded);

        void onLoadError(int sourceId, IOException e);

        void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs);

        void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs);
    }

    private final DefaultUriDataSource dataSource;
    private final HlsPlaylist playlist;
    private final Handler handler;
    private final EventListener listener;
    private boolean prepared;

    public HlsSampleSource(DefaultUriDataSource dataSource, HlsPlaylist playlist, Handler handler, EventListener listener) {
        this.dataSource = dataSource;
        this.playlist = playlist;
        this.handler = handler;
        this.listener = listener;
    }

    /** Loads the first segment, once; called off the main thread. */
    public synchronized void prepare() throws IOException {
        if (prepared || playlist.segments.isEmpty()) return;
        // Only the first segment is fetched and nothing is decoded; ExoPlayer keeps loading
        // segments as playback goes on.
        final HlsPlaylist.Segment segment = playlist.segments.get(0);
        final Format format = new Format("video/mp2t");
        final long endMs = Math.round(segment.durationSecs * 1000);
        final long startedAt = SystemClock.elapsedRealtime();
        handler.post(() -> listener.onLoadStarted(0, -1, 1, 0, format, 0, endMs));
        try {
            final int bytes = dataSource.load(segment.url).length;
            prepared = true;
            handler.post(() -> listener.onLoadCompleted(0, bytes, 1, 0, format, 0, endMs, SystemClock.elapsedRealtime(), SystemClock.elapsedRealtime() - startedAt));
        } catch (final IOException e) {
            handler.post(() -> listener.onLoadError(0, e));
            throw e;
        }
    }

    public long getDurationMs() {
        return playlist.live ? ExoPlayer.UNKNOWN_TIME : playlist.getDurationMs();
    }
}
