// Stand-in for the IMA SDK (Google's ad service, not served here): only the members the app calls.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one media URL through the app's VideoAdPlayer: init reports LOADED, start loads and plays
 * it, and once the player's progress reaches its duration ALL_ADS_COMPLETED is reported.
 */
public class AdsManager {
    private final VideoAdPlayer player;
    private final String mediaUrl;
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;
    private boolean destroyed;

    private final Runnable watch = new Runnable() {
        @Override
        public void run() {
            if (destroyed) return;
            VideoProgressUpdate progress = player.getAdProgress();
            if (progress.getDurationMs() > 0 && progress.getCurrentTimeMs() >= progress.getDurationMs()) {
                send(AdEvent.AdEventType.ALL_ADS_COMPLETED);
            } else {
                handler.postDelayed(this, 250);
            }
        }
    };

    AdsManager(VideoAdPlayer player, String mediaUrl) {
        this.player = player;
        this.mediaUrl = mediaUrl;
    }

    /**
     * Error listeners are kept but never called, whereas the IMA SDK reports ad playback errors to
     * them.
     */
    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void init() {
        send(AdEvent.AdEventType.LOADED);
    }

    /**
     * Only LOADED and ALL_ADS_COMPLETED are ever sent, whereas the IMA SDK also sends
     * CONTENT_PAUSE_REQUESTED before the ad and CONTENT_RESUME_REQUESTED after it.
     */
    public void start() {
        if (started || destroyed) return;
        started = true;
        player.loadAd(mediaUrl);
        player.playAd();
        handler.postDelayed(watch, 250);
    }

    public void pause() {
        if (started && !destroyed) player.pauseAd();
    }

    public void resume() {
        if (started && !destroyed) player.resumeAd();
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacks(watch);
    }

    private void send(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener l : new ArrayList<>(eventListeners)) l.onAdEvent(event);
    }
}
