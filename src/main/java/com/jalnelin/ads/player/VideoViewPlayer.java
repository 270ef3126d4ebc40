/*
 * Forwards playback calls to one VideoView so the ad code works against a small player API.
 * Besides plain delegation, it resets the MediaPlayer and reattaches the surface when playback
 * completes, and it stops and suspends the view on release.
 */
package com.jalnelin.ads.player;

import android.media.MediaPlayer;
import android.widget.VideoView;

public class VideoViewPlayer {

    private final VideoView videoView;

    public VideoViewPlayer(VideoView videoView) {
        this.videoView = videoView;
    }

    public void start() {
        videoView.start();
    }

    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Reset the player and reattach it to the view's surface before notifying
                mediaPlayer.reset();
                mediaPlayer.setDisplay(videoView.getHolder());
                listener.onCompletion(mediaPlayer);
            }
        });
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        videoView.setOnErrorListener(listener);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        videoView.setOnPreparedListener(listener);
    }

    public void setVideoPath(String url) {
        videoView.setVideoPath(url);
    }

    /**
     * Milliseconds as returned by VideoView; callers convert to seconds.
     */
    public long getDuration() {
        return videoView.getDuration();
    }

    public long getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public void stopPlayback() {
        videoView.stopPlayback();
    }

    public void pause() {
        videoView.pause();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public int getBufferPercentage() {
        return videoView.getBufferPercentage();
    }

    /**
     * Stops playback first and then suspends the view, which frees its media resources.
     */
    public void release() {
        videoView.stopPlayback();
        videoView.suspend();
    }

}
