// Stand-in for the IMA SDK (Google's ad service, not served here): only the members the app calls.
package com.google.ads.interactivemedia.v3.api.player;

/** The app's player, which the ads manager loads, plays and watches. */
public interface VideoAdPlayer {
    interface VideoAdPlayerCallback {
        void onEnded();

        void onPlay();

        void onPause();

        void onResume();

        void onError();

        void onVolumeChanged(int volume);
    }

    void playAd();

    void loadAd(String url);

    void stopAd();

    void pauseAd();

    void resumeAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    VideoProgressUpdate getAdProgress();
}
