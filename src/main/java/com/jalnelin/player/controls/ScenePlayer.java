package com.jalnelin.player.controls;

import android.content.Context;

import com.jalnelin.ads.AdPlaybackCallback;
import com.jalnelin.common.FullscreenListener;
import com.jalnelin.common.UiController;
import com.jalnelin.player.EventTracker;
import com.jalnelin.player.core.MediaInfo;
import com.jalnelin.player.core.PlayerControl;
import com.jalnelin.player.playlist.Playlist;
import com.jalnelin.player.socket.SocketManager;

/**
 * The player view's scene player: the storyboard is the playlist's pre-roll ad, its content and its
 * post-roll ad, each as the playlist has it.
 */
class ScenePlayer extends BaseScenePlayer {

    /** A live content's socket; set from the super constructor (reloadStoryboard), so no initializer. */
    private SocketManager socket;

    ScenePlayer(Context context, Playlist config, PlayerControl engine, PlayerControlsOverlay uiLayout,
                EventTracker tracker, FullscreenListener fullscreenListener, UiController uiController,
                AdPlaybackCallback adTracker) {
        super(context, config, engine, uiLayout, tracker, fullscreenListener, uiController, adTracker);
    }

    /**
     * fresh=false is the end of the queue: the storyboard is built again, stopped, so that play
     * starts it over as a replay, and the host is told that playback completed.
     */
    @Override
    protected void reloadStoryboard(boolean fresh) {
        // Scenes go in in play order: pre-roll ad, content, then post-roll ad. Each ad scene takes
        // its trigger's target as its media URL.
        if (config.hasPreroll()) scenes.add(scene(Scene.Type.AD, config.getPreroll().getTarget()));
        Scene content = scene(Scene.Type.CONTENT, config.getMediaUrl());
        content.mediaInfo = new MediaInfo(config);
        content.contentLength = config.getDuration();
        content.streaming = content.mediaInfo.isLive();
        // A rebuild at the end of the queue marks the content scene itself as a replay, as well as
        // the player.
        content.replayRequired = !fresh;
        scenes.add(content);
        // The socket opens only on a fresh build of live content with media, so the end-of-queue
        // rebuild never opens a second one.
        if (fresh && content.streaming && config.hasMedia()) socket = new SocketManager(config, engine, null);
        if (config.hasPostroll()) scenes.add(scene(Scene.Type.AD, config.getPostroll().getTarget()));
        loadScene();
        if (!fresh) {
            replayRequired = true;
            trackEvent(EventLabels.buildSourceLabel(EventLabels.SourceType.VIDEO, "playback_completed"));
            tracker.onPlaybackCompleted();
        }
    }

    /**
     * Ad and content scenes share the playlist's id and title. Only the type and the URL differ.
     */
    private Scene scene(Scene.Type type, String mediaUrl) {
        Scene scene = new Scene();
        scene.type = type;
        scene.playlist = config;
        scene.id = config.getId();
        scene.title = config.getTitle();
        scene.mediaUrl = mediaUrl;
        return scene;
    }

    @Override
    public void releaseEngine() {
        // The socket exists only for live content built fresh, so it may be null here.
        if (socket != null) socket.close();
        super.releaseEngine();
    }
}
