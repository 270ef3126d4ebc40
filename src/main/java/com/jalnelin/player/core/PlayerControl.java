package com.jalnelin.player.core;

import android.media.MediaPlayer;

import com.jalnelin.player.controls.AdInteractionListener;

/**
 * In JalnelinPlayer the VideoView path counts positions and durations in whole seconds. Listener
 * setters take effect at the next load.
 */
public interface PlayerControl {
    void play();

    void seekTo(int unit);

    void setOnCompletionListener(final MediaPlayer.OnCompletionListener callback);

    void setOnErrorListener(final MediaPlayer.OnErrorListener callback);

    void setOnPreparedListener(final MediaPlayer.OnPreparedListener callback);

    void setListener(final AdInteractionListener aListener);

    void load(String source, MediaInfo mediaInfo);

    void pause();

    void stop();

    int getDuration();

    boolean isPlaying();

    int getCurrentPosition();

    int getBufferPercentage();

    String getUrl();

    boolean isStreaming();

    void reset();
}
