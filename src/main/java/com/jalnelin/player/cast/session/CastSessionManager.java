/*
 * Runs one playlist on a cast device: a pre-roll ad, then the content, then a post-roll ad, each
 * at most once. loadMedia fetches the playlist. When it arrives, connect takes the device from the
 * HelperProvider, and update starts the next item and restarts progress polling. An ad item first
 * requests the ad from its tag and connects the device only once the ad's media URL is known.
 * Polling runs every two seconds, matches the device's track URI against the current scene, and
 * feeds scene start, progress and post-roll events to the scene's tracker.
 */
package com.jalnelin.player.cast.session;

import android.content.Context;
import android.os.Handler;

import com.jalnelin.ads.request.AdRequestListener;
import com.jalnelin.ads.request.AdRequester;
import com.jalnelin.ads.request.VastAd;
import com.jalnelin.ads.vast.VastError;
import com.jalnelin.ads.vast.VastRequestSettings;
import com.jalnelin.cast.CastDevice;
import com.jalnelin.cast.core.PlaybackStats;
import com.jalnelin.provider.HelperProvider;
import com.jalnelin.common.UrlParamsBuilder;
import com.jalnelin.core.VastLogger;
import com.jalnelin.core.VastUtils;
import com.jalnelin.player.controls.Scene;
import com.jalnelin.player.controls.Tracker;
import com.jalnelin.player.playlist.Playlist;
import com.jalnelin.player.playlist.PlaylistCallback;
import com.jalnelin.player.playlist.PlaylistLoader;

import java.util.HashMap;

public class CastSessionManager {
    private final Context context;
    private final HelperProvider listener;
    private final String appKey;
    /**
     * Built with no looper argument, so it posts to the looper of the thread that builds this
     * manager, and all polling runs there.
     */
    private Handler handler = new Handler();
    private Playlist media;
    /**
     * These three flags keep the pre-roll, the content and the post-roll from each starting more
     * than once per manager.
     */
    private boolean preRollStarted = false;
    private boolean postRollStarted = false;
    private boolean contentStarted = false;
    /**
     * Set by both playlist callbacks, so it is true after an error too. playNextItem also checks
     * that media is not null.
     */
    private boolean loaded = false;
    private HashMap<String, String> headers;
    private CastDevice device;
    private PlaybackStats mediaStatus;
    /**
     * The scene that is playing or waiting for its ad, or null when nothing has started.
     */
    private Scene playbackState;
    public Tracker tracker = new Tracker();
    private AdRequester adLoader;
    /**
     * progress, duration and position hold the last values taken from the device while polling.
     */
    private int progress;
    private int duration;
    private int position;

    public CastSessionManager(Context context, HelperProvider listener, String appKey) {
        this.context = context;
        this.listener = listener;
        this.appKey = appKey;
    }

    /**
     * On success, the waiting scene takes the ad's media URL and is marked ready, and the device
     * connects to that URL under the title "Advertisement". On failure, the provider's onCastError
     * is called. media must be set, because the wrapper limit is read from its settings.
     */
    private void loadAd(String adTag) {
        AdRequestListener listener = new AdRequestListener() {

            @Override
            public void onAdReady(VastAd ad) {
                if (playbackState != null) {
                    playbackState.mediaUrl = ad.getMediaUrl();
                    playbackState.ready = true;
                }
                device.connect(ad.getMediaUrl(), "Advertisement");
            }

            @Override
            public void onError(VastError error) {
                CastSessionManager.this.listener.onCastError();
            }
        };
        adLoader = new AdRequester(context, listener);
        VastRequestSettings settings = new VastRequestSettings();
        // The wrapper limit follows the playlist's own settings.
        settings.wrapperLimit = media.getSettings().getMaxWrapperRedirects();
        adLoader.requestAds(adTag, settings, headers);
    }

    /**
     * Always clears every pending poll. With continuePolling true it polls at once, and that poll
     * schedules the next one, so after update polling runs only if an item started.
     */
    private void stopPolling(boolean continuePolling) {
        handler.removeCallbacksAndMessages(null);
        if (continuePolling) {
            pollProgress();
        }
    }

    /**
     * If the provider gives no device, nothing starts and polling is left untouched.
     */
    private void connect() {
        device = listener.getDevice();
        if (device != null) {
            update();
        }
    }

    /**
     * Starts the pre-roll when the playlist has one and it has not started yet. It returns true
     * when it does, so playNextItem moves on to the content only when this returns false.
     */
    private boolean playPreRollAd() {
        if (!preRollStarted && media.hasPreroll()) {
            preRollStarted = true;
            loadAd(media.getPreroll().getTarget());

            // Until the ad is ready, mediaUrl holds the ad tag. Polling can't validate the scene
            // before the device reports a matching track URI.
            playbackState = new Scene();
            playbackState.type = Scene.Type.AD;
            playbackState.playlist = media;
            playbackState.ready = false;
            playbackState.mediaUrl = media.getPreroll().getTarget();

            return true;
        }
        return false;
    }

    /**
     * Connects the device straight to the content URL with the playlist title. Once the content
     * has started, it returns false.
     */
    private boolean playContent() {
        if (!contentStarted) {
            contentStarted = true;
            device.connect(media.getMediaUrl(), media.getTitle());

            playbackState = new Scene();
            playbackState.type = Scene.Type.CONTENT;
            playbackState.playlist = media;
            playbackState.mediaUrl = media.getMediaUrl();

            return true;
        }
        return false;
    }

    /**
     * Follows the pre-roll path, using the post-roll's tag.
     */
    private boolean playPostRollAd() {
        if (!postRollStarted && media.hasPostroll()) {
            postRollStarted = true;
            loadAd(media.getPostroll().getTarget());

            playbackState = new Scene();
            playbackState.type = Scene.Type.AD;
            playbackState.playlist = media;
            playbackState.ready = false;
            playbackState.mediaUrl = media.getPostroll().getTarget();

            return true;
        }
        return false;
    }

    /**
     * The scene is cleared first, so it stays null when every step returns false.
     */
    private boolean playNextItem() {
        playbackState = null;
        if (loaded && media != null) {
            if (playPreRollAd()) {
                return true;
            }
            if (playContent()) {
                return true;
            }
            return playPostRollAd();
        }
        // Before a playlist arrives, or after a playlist error, nothing starts.
        return false;
    }

    /**
     * Reschedules itself before reading stats, so polling repeats every 2000 ms until stopPolling
     * clears the handler, even while the device reports nothing.
     */
    private void pollProgress() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            public void run() {
                pollProgress();
            }
        }, 2000);

        if (device != null) {
            mediaStatus = device.getStats();
            if (mediaStatus != null) {
                VastLogger.logPollTagged("CAST_MEDIA_HEAD", mediaStatus.getDuration() + ", " + mediaStatus.getPosition());
                VastLogger.logPoll(playbackState.toString());

                // A scene counts only when the device reports positive duration and position and a
                // track URI equal to mediaUrl, ignoring case.
                if (playbackState != null && mediaStatus.getDuration() > 0 && mediaStatus.getPosition() > 0 && playbackState.mediaUrl != null && playbackState.mediaUrl.equalsIgnoreCase(mediaStatus.getTrackUri())) {
                    VastLogger.logPoll("Valid cast media: " + playbackState.validated);
                    if (!playbackState.validated) {
                        playbackState.tracker.onSceneStart(playbackState);
                        playbackState.validated = true;
                    }
                    // Negative values from the device are clamped to zero, and progress is then a
                    // whole percentage. Example: duration 200 and position 185 give 185*100/200 =
                    // 92.
                    this.duration = (int) Math.max(0, mediaStatus.getDuration());
                    this.position = (int) Math.max(0, mediaStatus.getPosition());

                    if (this.duration > 0 && this.position > 0 && this.position <= this.duration) {
                        try {
                            this.progress = this.position * 100 / this.duration;
                            if (this.progress <= 100) {
                                playbackState.progress = this.progress;
                                playbackState.tracker.onProgress(this.progress, playbackState, null);
                                VastLogger.logPoll("sendProgressTriggers: " + this.progress + ", " + playbackState.title + ", " + playbackState.id + ", " + playbackState.postRollEnabled);
                            }
                            // The post-roll event needs progress above 90 and fewer than 15 units
                            // left. At duration 200 and position 185, 15 units are left, so
                            // nothing fires. At position 190, progress is 95 with 10 left, so it
                            // fires if the scene has post-roll enabled and not yet sent.
                            if (this.progress > 90 && playbackState.postRollEnabled && !playbackState.postRollSent && this.duration - this.position < 15) {
                                playbackState.tracker.onPostRoll(playbackState);
                            }
                        } catch (ArithmeticException ex) {
                        }
                    }
                } else {
                    VastLogger.logPoll("Not valid cast media");
                }
            }
        }
    }

    /**
     * A null params gets a fresh builder. When no network is available nothing is loaded and no
     * callback runs. The three cast parameters are written into the given builder itself.
     */
    public void loadMedia(String videoKey, UrlParamsBuilder params) {
        if (params == null) {
            params = new UrlParamsBuilder();
        }
        if (VastUtils.isNetworkAvailable(context)) {
            params.put("app_player_type", "CAST");
            params.put("cast_session_reuse", "0");
            params.put("appKey", this.appKey);
            new PlaylistLoader(context, videoKey, params, new PlaylistCallback() {
                public void onPlaylistError(VastError error) {
                    loaded = true;
                    listener.onCastError();
                }

                public void onPlaylistLoaded(Playlist playlist) {
                    loaded = true;
                    media = playlist;
                    connect();
                }
            });
        }
    }

    /**
     * Returns whether an item started. With a device, polling restarts when one started and stops
     * otherwise. With no device, polling is left as it is.
     */
    public boolean update() {
        boolean started = playNextItem();
        if (device != null) {
            stopPolling(started);
        }
        return started;
    }
}
