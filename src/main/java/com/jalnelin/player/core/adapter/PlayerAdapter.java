/*
 * Wraps an optional playback engine so callers work whether or not the ExoPlayer classes can be
 * loaded at runtime. The constructor tries to build the engine on the VideoView's surface. If that
 * throws NoClassDefFoundError or ClassCastException, the engine stays null and isAttached reports
 * false. Every other call then does nothing or returns 0, false or null.
 */
package com.jalnelin.player.core.adapter;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.jalnelin.core.VastLogger;

public class PlayerAdapter {

    protected ExoEngine engine;

    public PlayerAdapter(VideoView surface, String url) {
        try {
            engine = new ExoEngine(surface, url);
        } catch(NoClassDefFoundError | ClassCastException e) {
            VastLogger.logTrace("EXOPLAYER UNAVAILABLE");

        }
    }

    public void seekTo(int unit) {
        if (engine != null) {
            engine.seekTo(unit);
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener callback) {
        if (engine != null)
            engine.setOnCompletionListener(callback);

    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener callback) {
        if (engine != null)
            engine.setOnErrorListener(callback);
        // without an engine, report the failure right away
        if (engine == null && callback != null) {
            // The call passes a null player and 0 for both what and extra.
            callback.onError(null, 0, 0);
        }

    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener callback) {
        if (engine != null)
            engine.setOnPreparedListener(callback);
    }

    public void setPlayInBackground(boolean bg) {
        if (engine != null)
            engine.setPlayInBackground(bg);
    }

    public boolean isAttached() {
        return engine != null;
    }

    public String getUrl() {
        if (engine != null)
            return engine.getUrl();
        else
            return null;
    }

    public void pause() {
        if (engine != null)
            engine.pause();
    }

    public void start() {
        if (engine != null)
            engine.start();
    }

    public void stop() {
        if (engine != null)
            engine.stop();

    }

    public int getDuration() {
        return (engine != null) ? engine.getDuration() : 0;
    }

    public boolean isPlaying() {
        return (engine != null) ? engine.isPlaying() : false;
    }

    public int getCurrentPosition() {
        // Both position values here are whole seconds taken from the engine.
        return (engine != null) ? engine.getPosition() : 0;

    }

    public int getLiveEdge() {
        return (engine != null) ? engine.getLiveEdge() : 0;
    }

    public void release() {
        if (engine != null) engine.release();
    }
}
