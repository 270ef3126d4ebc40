package com.jalnelin.player.controls;

import android.content.Context;

import com.jalnelin.ads.vast.VastError;
import com.jalnelin.common.FullscreenListener;
import com.jalnelin.common.UiController;
import com.jalnelin.common.UrlParamsBuilder;
import com.jalnelin.core.VastLogger;
import com.jalnelin.player.EventTracker;
import com.jalnelin.player.core.PlayerControl;
import com.jalnelin.player.playlist.Playlist;
import com.jalnelin.player.playlist.PlaylistCallback;
import com.jalnelin.player.playlist.PlaylistLoader;

/**
 * The player view's front: keeps the view's settings until the playlist is loaded, then builds the
 * scene player on them and passes play, pause and fullscreen requests to it. Play or resume asked
 * before that starts it once it is built.
 */
public class VtnPlayer implements PlaylistCallback {

    private final Context context;
    private String appKey;
    private EventTracker tracker;
    private PlayerControl player;
    private PlayerControlsOverlay controlsOverlay;
    private FullscreenListener fullscreenListener;
    private UiController uiController;
    /**
     * Play and resume asked for before the scene player exists are kept here. start() acts on them
     * once it is built.
     */
    private boolean playRequested = false;
    private boolean resumeRequested = false;
    private BaseScenePlayer scenePlayer;

    public VtnPlayer(Context context) {
        this.context = context;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setPlayerStateTracker(EventTracker tracker) {
        this.tracker = tracker;
    }

    public void setPlayer(PlayerControl player) {
        this.player = player;
    }

    public void setControlsOverlay(PlayerControlsOverlay controlsOverlay) {
        this.controlsOverlay = controlsOverlay;
    }

    public void setFullscreenListener(FullscreenListener fullscreenListener) {
        this.fullscreenListener = fullscreenListener;
    }

    public void setUiController(UiController uiController) {
        this.uiController = uiController;
    }

    public void setPlayRequested(boolean playRequested) {
        this.playRequested = playRequested;
    }

    public void setResumeRequested(boolean resumeRequested) {
        this.resumeRequested = resumeRequested;
    }

    /**
     * Requests the playlist of the video; the app key goes with it.
     */
    public void loadUrl(String url) {
        // The loader answers through onPlaylistLoaded or onPlaylistError. The loader object itself
        // is not kept.
        new PlaylistLoader(context, url, new UrlParamsBuilder().put("appKey", appKey), this);
    }

    @Override
    public void onPlaylistLoaded(Playlist playlist) {
        // The scene player reports to the host while it is built, which may ask for play: that
        // request is kept until it is assigned.
        scenePlayer = new ScenePlayer(context, playlist, player, controlsOverlay,
                tracker != null ? tracker : new NoOpPlayerEvents(),
                fullscreenListener != null ? fullscreenListener : new NoOpFullscreenListener(),
                uiController != null ? uiController : new NoOpUiVisibility(),
                new NoOpAdTracker());
        // This replays any play or resume asked for while the playlist was loading.
        start();
    }

    @Override
    public void onPlaylistError(VastError error) {
        // After a failed load, scenePlayer stays null, so start, stop, exitFullscreen and release
        // do nothing.
        VastLogger.logErrorTagged("VtnPlayer", "playlist: " + error);
    }

    /**
     * A play asked for counts as the user's; a resume goes on only with a scene that was playing.
     */
    public void start() {
        // With neither flag set, nothing happens. The flags are not cleared here, so a later call
        // starts playback again.
        if (scenePlayer != null && (playRequested || resumeRequested)) {
            scenePlayer.startPlayback(playRequested, true);
        }
    }

    public void stop() {
        if (scenePlayer != null) {
            scenePlayer.pausePlayback(false, false);
        }
    }

    /**
     * The screen's play: fullscreen, then the user's play.
     */
    public void enterFullscreen(boolean user) {
        // Before the playlist loads, the screen's play is kept only as a play request. Fullscreen
        // is not set at that point.
        if (scenePlayer == null) {
            playRequested = true;
            return;
        }
        scenePlayer.setFullscreen(true);
        scenePlayer.startPlayback(user, false);
    }

    /**
     * The screen's pause: out of fullscreen, then the user's pause.
     */
    public void exitFullscreen(boolean user) {
        if (scenePlayer != null) {
            scenePlayer.setFullscreen(false);
            scenePlayer.pausePlayback(user, false);
        }
    }

    public void release() {
        if (scenePlayer != null) {
            scenePlayer.onViewDestroyed();
            scenePlayer.releaseEngine();
        }
    }
}
