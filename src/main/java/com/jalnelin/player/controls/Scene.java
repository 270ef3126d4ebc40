package com.jalnelin.player.controls;

import android.content.Context;

import com.jalnelin.ads.request.AdRequestListener;
import com.jalnelin.ads.request.AdRequester;
import com.jalnelin.ads.request.VastAd;
import com.jalnelin.ads.vast.VastError;
import com.jalnelin.player.core.MediaInfo;
import com.jalnelin.player.core.PlayerControl;
import com.jalnelin.player.playlist.Playlist;

/**
 * One part of the storyboard, an ad or the content, with its play state and its own tracker.
 */
public class Scene extends SceneState {

    public enum Type {
        CONTENT,
        AD
    }

    public Type type;
    public Playlist playlist;
    public long id;
    public String title;
    /** The media to load; for an ad, its tag until the ad is ready. */
    public String mediaUrl;
    public MediaInfo mediaInfo;
    /** The scene's ad, once playAd has it; the overlay reads its skip offset and click-through. */
    public VastAd currentAd;
    /**
     * Final, so each scene keeps one tracker for its whole life.
     */
    public final Tracker tracker = new Tracker();

    public boolean playing = false;
    /** An ad scene is ready once its ad is fetched and mediaUrl is the ad's media. */
    public boolean ready = false;
    public boolean autoPlay = false;
    public boolean skippable = false;
    public boolean startPending = false;
    public boolean streaming = false;
    public boolean replayRequired = false;
    public boolean validated = false;
    public boolean postRollEnabled = false;
    public boolean postRollSent = false;

    /** Positions and lengths in the engine's unit, seconds; progress in percent. */
    public int position = 0;
    public int maxPosition = 0;
    public int progress = 0;
    public int contentLength = 0;
    public int adDuration = 0;

    private PlayerControl engine;

    public boolean isAd() {
        return type == Type.AD;
    }

    /**
     * Binds the scene to the engine, which holds the scene's media, and plays it.
     */
    public void attach(PlayerControl engine) {
        this.engine = engine;
        // Attaching starts playback at once; there is no separate start step.
        engine.play();
    }

    public boolean isBoundTo(PlayerControl engine) {
        // A null engine never matches, even while this scene has none bound, so an unattached
        // scene counts as bound to nothing.
        return engine != null && this.engine == engine;
    }

    /**
     * Fetches the ad of this ad scene's tag and plays its media file; with no ad, or an error, the
     * scene is passed over, so the next scene plays.
     */
    public void playAd(Context context, final BaseScenePlayer player) {
        new AdRequester(context, new AdRequestListener() {
            @Override
            public void onError(VastError vastError) {
                // With no ad or an error, completion is reported with null, so the player moves
                // on; ready stays false and mediaUrl keeps the tag.
                player.onCompletion(null);
            }

            @Override
            public void onAdReady(VastAd vastAd) {
                currentAd = vastAd;
                // This overwrites the tag, so a later playAd on this scene would request the media
                // URL as a tag.
                mediaUrl = vastAd.getMediaUrl();
                mediaInfo = new MediaInfo(vastAd);
                // Ad media renders in the UI layer's ad view, not in the content's container.
                mediaInfo.setContainer(player.uiLayer.getAdView());
                ready = true;
                player.loadScene();
                player.startPlayback(false, true);
            }
        }).requestAds(mediaUrl, null, null);
    }
}
