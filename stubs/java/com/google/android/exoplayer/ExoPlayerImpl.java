// Stand-in for ExoPlayer v1's player, which is not served. It keeps the player's state: prepare
// loads the renderers' HLS source off the main thread, then the player is ready; while ready and
// playWhenReady its position advances with the clock (SystemClock.elapsedRealtime), up to the
// duration of a finished (VOD) playlist, where it ends. Listeners are told on the looper of the
// thread that created the player.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class ExoPlayerImpl implements ExoPlayer {
    private final Handler eventHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable end = () -> setState(STATE_ENDED);
    private TrackRenderer[] renderers;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long clockMs;
    private int generation;

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(final TrackRenderer... renderers) {
        this.renderers = renderers;
        final int prepared = ++generation;
        positionMs = 0;
        setState(STATE_PREPARING);
        new Thread(() -> {
            IOException error = null;
            try {
                for (TrackRenderer renderer : renderers) renderer.source.prepare();
            } catch (IOException e) {
                error = e;
            }
            final IOException failure = error;
            eventHandler.post(() -> {
                if (prepared != generation) return;
                // The state goes straight from PREPARING to READY, and STATE_BUFFERING is never
                // reported, unlike in ExoPlayer.
                setState(failure == null ? STATE_READY : STATE_IDLE);
                if (failure != null) {
                    for (Listener listener : listeners) listener.onPlayerError(new ExoPlaybackException(failure));
                }
            });
        }, "ExoPlayerStandIn").start();
    }

    private boolean advancing() {
        return playWhenReady && state == STATE_READY;
    }

    /** Keeps the position reached so far, before what makes it advance changes. */
    private void hold() {
        positionMs = getCurrentPosition();
        clockMs = SystemClock.elapsedRealtime();
    }

    private void setState(int newState) {
        hold();
        state = newState;
        final boolean ready = playWhenReady;
        for (final Listener listener : listeners) eventHandler.post(() -> listener.onPlayerStateChanged(ready, newState));
        scheduleEnd();
    }

    private void scheduleEnd() {
        eventHandler.removeCallbacks(end);
        long duration = getDuration();
        if (advancing() && duration != UNKNOWN_TIME) eventHandler.postDelayed(end, duration - positionMs);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        hold();
        this.playWhenReady = playWhenReady;
        for (final Listener listener : listeners) eventHandler.post(listener::onPlayWhenReadyCommitted);
        scheduleEnd();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        clockMs = SystemClock.elapsedRealtime();
        scheduleEnd();
    }

    @Override
    public void release() {
        generation++;
        state = STATE_IDLE;
        listeners.clear();
        eventHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void sendMessage(ExoPlayerComponent component, int messageType, Object message) {
        // The message runs on the looper of the thread that created the player, whereas ExoPlayer
        // delivers it on its internal playback thread.
        eventHandler.post(() -> component.handleMessage(messageType, message));
    }

    @Override
    public void blockingSendMessage(ExoPlayerComponent component, int messageType, Object message) {
        // The message runs at once on the caller's thread, whereas ExoPlayer hands it to its
        // playback thread and blocks until it is handled.
        component.handleMessage(messageType, message);
    }

    @Override
    public long getDuration() {
        return renderers == null ? UNKNOWN_TIME : renderers[0].source.getDurationMs();
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs + (advancing() ? SystemClock.elapsedRealtime() - clockMs : 0);
        long duration = getDuration();
        return duration == UNKNOWN_TIME ? position : Math.min(position, duration);
    }
}
