/*
 * Plays an HLS source through ExoPlayer on a SurfaceView and reports to MediaPlayer-style
 * listeners, passing null as the MediaPlayer. The constructor tracks the view's surface and
 * creates the player, whose manifest loads in a background task. The manifest callback builds the
 * video and audio renderers, prepares the player and applies the current surface and volume.
 * start, pause and stop set playWhenReady, which drives the keep-screen-on flag and a reconnect
 * loop. That loop retries preparation every five seconds while playback is wanted and the player
 * is unprepared. Positions and durations are reported in whole seconds.
 */
package com.jalnelin.player.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;
import com.google.android.exoplayer.util.Util;
import com.jalnelin.core.VastLogger;
import com.jalnelin.player.socket.ChunkQueue;

import java.io.IOException;

class ExoEngine {
    private ExoPlayer player;
    private MediaCodecVideoTrackRenderer videoRenderer;
    private MediaCodecAudioTrackRenderer audioRenderer;


    private String tag = getClass().getSimpleName() + "_EXO_PLAYER";

    /**
     * Bound to the looper of the thread that builds the engine, which must have one. Manifest
     * callbacks and sample-source events arrive on it.
     */
    private Handler handler = new Handler();

    private String url;

    private MediaPlayer.OnCompletionListener completionListener;

    private MediaPlayer.OnErrorListener errorListener;

    private MediaPlayer.OnPreparedListener preparedListener;
    private Context context;
    private Surface surface;
    private String userAgent;
    /**
     * One slot for each of the video and audio renderers passed to prepare.
     */
    static final private int LIVE_RENDERER_COUNT = 2;


    /**
     * Whether playback is wanted: start sets it, and pause and stop clear it.
     */
    private boolean playWhenReady = false;

    /**
     * True until a manifest callback prepares the player. A player error or a release sets it
     * again, and that is what makes the reconnect loop and preparePlayer act.
     */
    private boolean needsPrepare = true;

    /**
     * Kept apart from handler so that cancelling retries never drops manifest or source events.
     */
    private Handler reconnectHandler = new Handler();
    private ChunkQueue chunkQueue = new ChunkQueue();
    /**
     * 0 in background and 1 otherwise. It is applied to the audio renderer when the player is
     * prepared and when the mode changes.
     */
    private float volume = 1.0f;
    private final SurfaceView surfaceView;


    private ExoPlayer.Listener playerListener = new ExoPlayer.Listener() {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            VastLogger.logDebugTagged(tag, "onPlayerStateChanged: " + playWhenReady + ", " + playbackState);
            // Fires on every state report with READY, including after rebuffering or a
            // playWhenReady change, so the prepared callback can run many times.
            if (playbackState == ExoPlayer.STATE_READY && preparedListener != null)
                preparedListener.onPrepared(null);
            if (playbackState == ExoPlayer.STATE_ENDED && completionListener != null)
                completionListener.onCompletion(null);
        }

        @Override
        public void onPlayWhenReadyCommitted() {

        }

        /**
         * The player must be prepared again: the reconnect loop retries while playing.
         */
        @Override
        public void onPlayerError(ExoPlaybackException e) {
            VastLogger.logErrorTagged(tag, "onPlayerError: " + e.getCause());
            needsPrepare = true;
            // Reported as an unknown error with an I/O extra.
            if (errorListener != null)
                errorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            scheduleReconnect();
        }
    };

    private HlsSampleSource.EventListener sourceListener = new HlsSampleSource.EventListener() {
        @Override
        public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs) {

        }

        @Override
        public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {

        }

        @Override
        public void onLoadCanceled(int sourceId, long bytesLoaded) {

        }

        @Override
        public void onLoadError(int sourceId, IOException e) {
        }

        @Override
        public void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs) {

        }

        @Override
        public void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs) {

        }

    };

    public ExoEngine(SurfaceView view, String url) {
        this.url = url;
        VastLogger.logVerboseTagged(tag, "Load video: " + url);
        this.surfaceView = view;
        this.context = this.surfaceView.getContext();
        // The current surface is taken now because a surface that exists before the callback is
        // added produces no surfaceCreated call.
        this.surface = this.surfaceView.getHolder().getSurface();
        this.surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (holder != null) {
                    surface = holder.getSurface();
                    updateSurface();
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (holder != null) {
                    surface = holder.getSurface();
                    updateSurface();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (holder != null) {
                    surface = null;
                    updateSurface();
                }
            }
        });
        this.userAgent = Util.getUserAgent(context, "DEMO_LIVE_PLAYER");
        // The player is created last because createPlayer starts the manifest load, which uses the
        // context and user agent set above.
        createPlayer();

    }


    private void createPlayer() {
        // Reached only while player is null, from the constructor and from preparePlayer.
        player = ExoPlayer.Factory.newInstance(LIVE_RENDERER_COUNT);
        player.addListener(playerListener);
        fetchManifest();
    }

    private void fetchManifest() {


        VastLogger.logTraceTagged(tag, "initPlayer");


        // The manifest callbacks run on handler's looper, not on the background thread.
        new AsyncTask<Void, Void, Void>() {
            public ManifestFetcher<HlsPlaylist> manifestFetcher;

            @Override
            protected Void doInBackground(Void... params) {
                VastLogger.logDebugTagged(tag, "doInBackground");
                HlsPlaylistParser parser = new HlsPlaylistParser();
                manifestFetcher = new ManifestFetcher<HlsPlaylist>(url, new DefaultUriDataSource(context, userAgent), parser);
                manifestFetcher.singleLoad(handler.getLooper(), new ManifestFetcher.ManifestCallback<HlsPlaylist>() {
                    /**
                     * Only an unprepared player is prepared: a stop, or an earlier fetch, may
                     * have come first.
                     */
                    @Override
                    public void onSingleManifest(HlsPlaylist manifest) {
                        VastLogger.logDebugTagged(tag, "onSingleManifest: " + manifest);
                        if (player == null || !needsPrepare)
                            return;
                        HlsSampleSource source = new HlsSampleSource(new DefaultUriDataSource(context, userAgent), manifest, handler, sourceListener);
                        // The renderers stay in fields. updateSurface, updateVolume and the retry
                        // check in preparePlayer all rely on them.
                        videoRenderer = new MediaCodecVideoTrackRenderer(source);
                        audioRenderer = new MediaCodecAudioTrackRenderer(source);
                        player.prepare(videoRenderer, audioRenderer);
                        needsPrepare = false;
                        updateSurface();
                        updateVolume();
                    }

                    @Override
                    public void onSingleManifestError(IOException e) {
                        VastLogger.logErrorTagged(tag, "onSingleManifestError: " + e);
                        // A failed manifest load is reported but leaves needsPrepare true, so a
                        // running reconnect loop tries again.
                        if (errorListener != null)
                            errorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                VastLogger.logDebugTagged(tag, "onPostExecute");
                // Arms the reconnect loop, which posts nothing unless playback is wanted and the
                // player is still unprepared.
                scheduleReconnect();
            }
        }.execute();

    }

    private void preparePlayer() {

        VastLogger.logDebugTagged(tag, "preparePlayer");
        // After a release the player is null and is rebuilt here, which also fetches the manifest.
        if (player == null) {
            createPlayer();
        }

        // A further fetch starts only when both renderers remain from an earlier preparation and
        // needsPrepare is true again, as after a player error or a release.
        if (needsPrepare && (videoRenderer != null && audioRenderer != null)) {
            fetchManifest();
        }
    }

    private void updateVolume() {
        VastLogger.logTraceTagged(tag, "updateAudio: " + volume);
        // blockingSendMessage waits until the playback thread has applied the volume.
        if (audioRenderer != null && player != null)
            player.blockingSendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, volume);
    }

    private void updateSurface() {
        VastLogger.logTraceTagged(tag, "updateVideoSurface: " + videoRenderer + ":::" + surface);


        if (videoRenderer != null && player != null) {
            // clearing the surface must complete before it is released
            if (surface == null) {
                player.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
            } else {
                // A new surface is sent without waiting.
                player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
            }
        }
    }

    private void updateScreenFlags() {
        try {

            // The screen is kept on only while playback is wanted and the context is an Activity;
            // other contexts are left alone.
            if (playWhenReady) {

                if (context != null && (context instanceof Activity)) {

                    ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


                }
            } else {
                if (context != null && (context instanceof Activity)) {
                    ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        } catch (NullPointerException e) {

        }
    }

    private void releasePlayer() {
        VastLogger.logDebugTagged(tag, "releasePlayer");
        if (player != null) {
            if (chunkQueue != null) {
                chunkQueue.clear();
            }
            player.setPlayWhenReady(playWhenReady);
            player.release();
            player = null;
            // Setting needsPrepare again makes the next start rebuild and prepare a player. The
            // renderer fields keep their old objects.
            needsPrepare = true;
        }
    }

    private void scheduleReconnect() {
        if (playWhenReady && needsPrepare) {
            // Any pending retry is removed first, so at most one is queued. Each retry re-checks
            // needsPrepare and re-arms itself, giving attempts at 5, 10 and 15 seconds until
            // preparation succeeds or pause or stop cancels it.
            reconnectHandler.removeCallbacksAndMessages(null);
            reconnectHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VastLogger.logTraceTagged(tag, "reconnectPlayer");
                    if (needsPrepare) {
                        preparePlayer();
                        scheduleReconnect();
                    }
                }
            }, 5000);
        }
    }

    public void start() {
        VastLogger.logDebugTagged(tag, "start");
        playWhenReady = true;
        preparePlayer();
        // playWhenReady is handed to the player even before the manifest arrives, so playback
        // begins once the player is prepared.
        if (player != null) {
            player.setPlayWhenReady(playWhenReady);
            updateSurface();
        }
        updateScreenFlags();
    }


    /**
     * Millis per unit time
     */
    private static final int MILLIS_PER_UNIT = 1000;

    public void seekTo(int unit) {
        VastLogger.logDebugTagged(tag, "LIVE SEEK req: " + unit);
        // Seeks only from 0 up to one second below the duration, in seconds. With a duration of
        // 30, seekTo(12) goes to 12000 ms, while seekTo(30) or seekTo(-1) does nothing.
        if (chunkQueue != null && getDuration() > unit && unit >= 0 && player != null) {
            VastLogger.logDebugTagged(tag, "LIVE SEEK: " + unit);
            player.seekTo(unit * MILLIS_PER_UNIT);
        }
    }


    public void setOnCompletionListener(MediaPlayer.OnCompletionListener callback) {
        this.completionListener = callback;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener callback) {
        this.errorListener = callback;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener callback) {
        this.preparedListener = callback;
    }

    public void setPlayInBackground(boolean bg) {
        VastLogger.logDebugTagged(tag, "playInBg");
        // Entering background mutes the player and recreates it by stopping and starting, which
        // leaves playWhenReady true. Leaving background only restores full volume.
        this.volume = (bg) ? 0.0f : 1.0f;
        if (bg) {
            stop();
            start();
        }
        if (player != null)
            updateVolume();
    }

    public void pause() {
        VastLogger.logDebugTagged(tag, "pause");
        playWhenReady = false;
        if (player != null)
            player.setPlayWhenReady(playWhenReady);
        // Removing queued retries means a paused engine does not reconnect until start is called
        // again.
        reconnectHandler.removeCallbacksAndMessages(null);
        updateScreenFlags();
    }

    public void stop() {
        VastLogger.logDebugTagged(tag, "stop");
        playWhenReady = false;
        releasePlayer();
        reconnectHandler.removeCallbacksAndMessages(null);
        updateScreenFlags();
    }

    public int getDuration() {
        int cq = 0;
        int pos = getPosition();
        if (chunkQueue != null) {
            cq = chunkQueue.getCount();
            cq = Math.max(pos, cq);
        } else {
            cq = pos;
        }
        // Example: position 40 s, chunk count 0 and a player duration of 35000 ms give max(40, 0)
        // = 40 against 35, so 40 is returned. The result is never below the position.
        int dr = (player != null) ? (int) (player.getDuration() / MILLIS_PER_UNIT) : 0;
        return (dr > cq) ? dr : cq;
    }

    public int getPosition() {
        return (player != null) ? (int) (player.getCurrentPosition() / MILLIS_PER_UNIT) : 0;
    }

    public int getLiveEdge() {
        if (chunkQueue != null) {
            return Math.max(getPosition(), chunkQueue.getCount());
        } else {
            return getPosition();
        }
    }

    public boolean isPlaying() {
        // Buffering counts as playing as long as playback is wanted.
        return player != null && player.getPlayWhenReady() && ((player.getPlaybackState() == ExoPlayer.STATE_READY) || (player.getPlaybackState() == ExoPlayer.STATE_BUFFERING));
    }

    public String getUrl() {
        return url;
    }

    public void release() {
        stop();
        reconnectHandler.removeCallbacksAndMessages(null);
    }
}
