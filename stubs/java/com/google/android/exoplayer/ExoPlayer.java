// Stand-in for ExoPlayer v1's player interface (com.google.android.exoplayer), which is not served:
// only what ExoEngine uses; the player itself is ExoPlayerImpl.
package com.google.android.exoplayer;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
    /** The duration of a live stream, which has no end. */
    long UNKNOWN_TIME = -1;

    final class Factory {
        private Factory() {
        }

        /** A player for the given number of renderers; its listeners are told on the calling thread's looper. */
        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayerImpl();
        }
    }

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    /** Something a message can be sent to (a renderer). */
    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message);
    }

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void seekTo(long positionMs);

    void release();

    void sendMessage(ExoPlayerComponent component, int messageType, Object message);

    void blockingSendMessage(ExoPlayerComponent component, int messageType, Object message);

    long getDuration();

    long getCurrentPosition();
}
