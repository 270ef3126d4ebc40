/*
 * Plays an ordered queue of ad and content scenes through one shared playback engine, driven by
 * control clicks, media callbacks and audio focus changes. The head of the scene list is the
 * current scene: startScene, pauseScene and nextScene change its playing flag and bind it to the
 * engine, and the subclass's reloadStoryboard refills the list when it runs empty. While the head
 * scene plays, a one-second poll updates the loader, progress, start tracking and skip state, and
 * the controls hide 2.5 seconds after being shown. Events go to the EventTracker, and labels
 * starting with "ad_" also go to the ad callback. The constructor runs initialize before anything
 * else.
 */
package com.jalnelin.player.controls;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.ads.AdPlaybackCallback;
import com.jalnelin.common.FullscreenListener;
import com.jalnelin.common.UiController;
import com.jalnelin.ads.vast.VastError;
import com.jalnelin.core.VastErrorCode;
import com.jalnelin.core.VastLogger;
import com.jalnelin.core.VastUtils;
import com.jalnelin.player.EventTracker;
import com.jalnelin.player.PlayerInfo;
import com.jalnelin.player.R;
import com.jalnelin.player.core.PlayerControl;
import com.jalnelin.player.playlist.Playlist;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseScenePlayer
        implements
        AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        AdInteractionListener {

    protected Context context;

    /**
     * Taken from the runtime class, so log lines carry the concrete subclass name.
     */
    private final String tag = this.getClass().getSimpleName();

    protected Playlist config;
    protected PlayerControlsOverlay uiLayer;

    protected EventTracker tracker;

    private FullscreenListener fullscreenListener;
    private UiController uiController;

    protected AdPlaybackCallback adTracker;

    protected PlayerControl engine;

    /**
     * Index 0 is always the current scene; nextScene removes it, and an empty list makes nextScene
     * call reloadStoryboard.
     */
    List<Scene> scenes = new ArrayList<>();

    /**
     * Both handlers use the no-argument Handler constructor, which binds to the looper of the
     * constructing thread, so the player must be built on a thread that has one.
     */
    private Handler pollHandler = new Handler();
    private Handler hideHandler = new Handler();

    /**
     * Last engine position the poll saw; a different positive position counts as progress.
     */
    private int lastPosition = 0;
    /**
     * With playClicked, limits the user tracking ping to the first play click made before any
     * scene has started.
     */
    private boolean started = false;
    private boolean playClicked = false;
    /**
     * Set by startPlayback and cleared only by a non-resume pausePlayback; nextScene auto-starts
     * the incoming scene only while it is true.
     */
    private boolean playWhenReady = false;
    /**
     * While set, the next play click reports a "video_replay" event and clears it.
     */
    protected boolean replayRequired = false;

    public BaseScenePlayer(Context context,
                           Playlist config,
                           PlayerControl engine,
                           PlayerControlsOverlay uiLayout,
                           EventTracker tracker,
                           FullscreenListener fullscreenListener,
                           UiController uiController,
                           AdPlaybackCallback adTracker) {
        initialize(context, config, engine, uiLayout, tracker, fullscreenListener, uiController, adTracker);
    }

    /**
     * Works only on the head scene. A user request marks the scene playing; a non-user request
     * (from onPrepared, retry or focus gain) goes ahead only if the scene is already marked
     * playing. An ad that is not ready yet is handed to playAd when the network is up, or gets a
     * network error overlay when it is down. Any other scene gets audio focus, is attached to the
     * engine and has its UI reset.
     */
    private synchronized void startScene(boolean user) {
        VastLogger.logVerboseTagged(tag, "startScene requested: isUser:" + user);

        if (scenes.size() == 0) {
            VastLogger.logVerboseTagged(tag, "startScene: no scene available");
            return;
        }

        Scene scene = scenes.get(0);
        // A user start can turn playback on; a system start can only continue a scene that is
        // already playing.
        if (!scene.playing && user) {
            scene.playing = true;
        }

        if ((scene != null) && scene.playing) {
            started = true;
            scene.playing = true;

            if (scene.type == Scene.Type.AD && !scene.ready) {
                if (VastUtils.isNetworkAvailable(context)) {
                    // Controls are hidden before the ad plugin takes over the surface.
                    hideUiLayout();
                    scene.playAd(context, this);
                } else {
                    // Offline: onRetry restarts as a system request and returns true while still
                    // offline; a touch restarts as a user request, which marks the scene playing
                    // again.
                    uiLayer.showNetworkError(new PlayerError() {
                        @Override
                        public boolean onRetry() {
                            if (VastUtils.isNetworkAvailable(context)) {
                                uiLayer.clearError();
                                startScene(false);
                            } else {
                                return true;
                            }

                            return false;
                        }

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (VastUtils.isNetworkAvailable(context)) {
                                uiLayer.clearError();
                                startScene(true);
                            }
                            return false;
                        }
                    });
                }
            } else {
                // Content scenes and ads that are already ready play through the engine directly.
                requestAudioFocus();
                scene.attach(engine);
                resetSceneUi();
            }

            VastLogger.logVerboseTagged(tag, "startScene executed");
            refreshUi();
        } else {
            VastLogger.logVerboseTagged(tag, "startScene skipped");
        }
    }

    /**
     * The engine is always paused, but only a user pause clears the scene's playing flag, so
     * system pauses leave the scene marked for resuming. The position is saved only if the scene
     * was playing before this call and is bound to the engine, so a second pause does not
     * overwrite it.
     */
    private synchronized void pauseScene(boolean user) {
        VastLogger.logVerboseTagged(tag, "pauseScene requested: isUser:" + user);

        if (scenes.size() == 0) {
            VastLogger.logVerboseTagged(tag, "pauseScene: no scene available");
            return;
        }

        Scene scene = scenes.get(0);
        if (scene != null) {
            boolean paused = scene.playing;
            if (user) {
                scene.playing = false;
            }

            engine.pause();

            if (scene.isBoundTo(engine)) {
                if (paused) {
                    scene.position = engine.getCurrentPosition();
                }
            }

            VastLogger.logVerboseTagged(tag,
                    "paused at " + scene.position +
                            ", scene play state: " + scene.playing +
                            ", mPlayWhenReady: " + playWhenReady);

            updatePausedState();
        }
    }

    /**
     * Advances the queue after completion, a skip or an error. An incomplete scene is normally
     * dropped like a completed one; the exception is a content scene when the network is down,
     * which is kept and reloaded instead. The removed scene's play state is carried to the next
     * scene, and an empty queue is rebuilt through reloadStoryboard(false).
     */
    private synchronized void nextScene(boolean completed) {
        VastLogger.logVerboseTagged(tag, "nextScene requested");

        if (scenes.size() > 0) {
            // System pause with resume=true: the engine stops and polls are cancelled, but
            // playWhenReady and the scene's playing flag are kept.
            pausePlayback(false, true);
            if (!completed) {
                VastLogger.logVerboseTagged(tag, "nextScene: current scene not completed");
                Scene scene = currentScene();
                if (scene != null && !VastUtils.isNetworkAvailable(context)) {
                    // Offline: keep the content scene and resume it from the furthest position reached
                    if (scene.type == Scene.Type.CONTENT) {
                        // The error flag is cleared so a later onError can handle this scene
                        // again.
                        scene.errored = false;
                        pauseScene(true);
                        loadScene();
                        pausePlayback(false, true);
                        // After the reload the engine may report 0. For example, with position
                        // 20000 and maxPosition 45000 the position becomes 45000, and onPrepared
                        // then seeks there.
                        if (scene.isBoundTo(this.engine)) {
                            if (this.engine.getCurrentPosition() == 0) {
                                if ((scene.maxPosition > 0) && (scene.maxPosition > scene.position)) {
                                    scene.position = scene.maxPosition;
                                }
                            }
                        }

                        VastLogger.logVerboseTagged(tag,
                                "nextScene: current content scene paused at " + scene.position);

                        return;
                    }
                }
            }

            Scene removedScene = scenes.remove(0);

            // Completion is reported only for a scene that reached its end without an error and is
            // not a skipped ad. skipAd sets skipped before calling nextScene(true), so skipped ads
            // never report complete.
            if ((removedScene != null)
                    && completed
                    && removedScene.completed
                    && !removedScene.errored
                    && !(removedScene.skipped && (removedScene.type == Scene.Type.AD))) {
                removedScene.tracker.onComplete(removedScene);
                trackEvent(EventLabels.buildSceneLabel(removedScene, "complete"));
            }

            // An ad that auto-played while the playlist disallows auto play ends in a stopped
            // state, so the content after it waits for a click with the controls shown.
            if ((removedScene != null)
                    && (removedScene.type == Scene.Type.AD)
                    && (removedScene.autoPlay)
                    && !config.getSettings().isAutoPlay()) {
                removedScene.autoPlay = false;
                VastLogger.logVerboseTagged(tag, "nextScene: content paused from auto play");
                removedScene.playing = false;
                showUiLayoutAndAutoHide();
            }

            // A playing scene hands playing and autoPlay to its successor; a stopped scene makes
            // its successor stopped as well.
            if ((removedScene != null) && removedScene.playing) {
                boolean autoPlay = removedScene.autoPlay;

                if (scenes.size() > 0) {
                    Scene incomingScene = scenes.get(0);
                    if (incomingScene != null) {
                        VastLogger.logVerboseTagged(tag, "nextScene: play status transferred to next scene");
                        incomingScene.playing = true;
                        incomingScene.autoPlay = autoPlay;
                    }
                }
            } else if ((removedScene != null) && !removedScene.playing) {
                VastLogger.logVerboseTagged(tag, "mShouldIStopNextScenePlayState: next scene will be stoped since current scene is in stopped state");
                if (scenes.size() > 0) {
                    Scene incomingScene = scenes.get(0);
                    if (incomingScene != null) {
                        VastLogger.logVerboseTagged(tag, "mShouldIStopNextScenePlayState: NEXT SCENE STOP FLAG ADDED");
                        incomingScene.playing = false;
                    }
                }
            }
        }

        if (scenes.size() == 0) {
            VastLogger.logVerboseTagged(tag, "nextScene: storyboard re-created");
            reloadStoryboard(false);
        } else {
            // The next scene starts automatically only if it inherited the playing state and no
            // non-resume pause has cleared playWhenReady.
            loadScene();
            Scene scene = currentScene();
            if ((scene != null) && scene.playing && playWhenReady) {
                VastLogger.logVerboseTagged(tag, "nextScene: start called, mPlayWhenReady: " + playWhenReady);
                startPlayback(false, true);
            }
        }
    }

    /**
     * Copies the playlist's metadata into a PlayerInfo; initialize calls this once.
     */
    private void reportPlayerInfo() {
        PlayerInfo playerInfo = new PlayerInfo();
        playerInfo.id = this.config.getId();
        playerInfo.key = this.config.getKey();
        playerInfo.title = this.config.getTitle();
        playerInfo.description = this.config.getDescription();
        playerInfo.category = this.config.getCategory();
        playerInfo.keywords = this.config.getKeywords();
        playerInfo.streamType = this.config.getStreamType();
        playerInfo.duration = this.config.getDuration();
        playerInfo.mimeType = this.config.getMimeType();
        playerInfo.deliveryType = this.config.getDeliveryType();
        tracker.onPlayerInfo(playerInfo);
    }

    /**
     * Wires the play and pause buttons, the fullscreen buttons and the surface's touch and click
     * handlers, then sets the fallback poster.
     */
    private void produceUi() {
        VastLogger.logVerboseTagged(tag, "produceUI");

        ViewGroup layout = uiLayer.getPlayerView();

        layout.findViewById(R.id.vtn_btn_play).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!started && !playClicked) {
                            playClicked = true;
                            VastUtils.pingList(config.getSettings().getUserTrackingUrls());
                        }

                        if (replayRequired) {
                            replayRequired = false;
                            tracker.onVideoEvent(EventLabels.buildSourceLabel(EventLabels.SourceType.VIDEO, "replay"));
                        }

                        // A play click is a user start that is not a resume: it clears autoPlay
                        // and reports play or resume.
                        startPlayback(true, false);
                    }
                });

        layout.findViewById(R.id.vtn_btn_pause).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pausePlayback(true, false);
                    }
                });

        uiLayer.bindFullscreenButtons(this, fullscreenListener);

        uiLayer.getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    VastLogger.logPollTagged(tag, "Video surface touched down");
                    showUiLayoutAndAutoHide();
                }

                return false;//Otherwise click event is not being passed to underlying view.
            }
        });

        uiLayer.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VastLogger.logPollTagged(tag, "Video surface clicked");
                // Surface clicks reach onAdClicked, which acts only for ad scenes.
                onAdClicked();
            }
        });

        uiLayer.setFallbackPoster(context, config);
    }

    private Scene currentScene() {
        if (scenes.size() == 0) {
            return null;
        }

        return scenes.get(0);
    }

    /**
     * Called after loadScene loads media. The logo is hidden for content scenes and for ready ads;
     * for an ad that is not ready, the logo state is left as it was.
     */
    private synchronized void refreshScene() {
        Scene scene = currentScene();

        if (scene != null) {
            if (scene.type == Scene.Type.AD) {
                uiLayer.populateAdViews(this, scene);
            }

            if (scene.playing) {
                hideUiLayout();
            } else {
                showUiLayoutAndAutoHide();
            }

            if (scene.type == Scene.Type.CONTENT) {
                uiLayer.setLogoVisible(false);
            } else if (scene.type == Scene.Type.AD) {
                if (scene.ready) {
                    uiLayer.setLogoVisible(false);
                }
            }
        }

        refreshUi();
    }

    /**
     * Runs from onPrepared and binds the overlay to the scene: ad controls only for ads, the
     * click-through target and the content interactions.
     */
    private synchronized void syncScene() {
        refreshUi();

        Scene scene = currentScene();

        if (scene != null) {
            boolean visible = scene.type == Scene.Type.AD;

            uiLayer.setAdControlsVisible(visible, scene.playing);
            uiLayer.bindAdClickThrough(this, scene);

            uiLayer.setContentUserInteractions(this, scene);

            if (scene.playing) {
                hideUiLayout();
            }
        }
    }

    private synchronized void updatePausedState() {
        refreshUi();

        showUiLayoutAndAutoHide();
    }

    /**
     * Also calls pollUiUpdates, so every UI refresh restarts the one-second poll cycle for a
     * playing scene.
     */
    private synchronized void refreshUi() {
        Scene scene = currentScene();

        if (scene != null) {
            boolean visible = scene.type == Scene.Type.AD;

            uiLayer.updateControlBars(visible, scene);
            uiLayer.updatePlayPauseButtons(scene.playing, scene);
            pollUiUpdates();
            uiLayer.toggleFallbackPoster(scene, engine);
        }
    }

    /**
     * Makes the current ad skippable once playback passes its skip offset. Nothing here clears the
     * flag again. The offset is either a percentage of the duration or a position in the engine's
     * own units. Percent example: position 6000 of duration 20000 gives 30.0, which meets an
     * offset of 25. Absolute example: an offset of 5000 is met once getCurrentPosition reaches
     * 5000.
     */
    private synchronized void updateSkipState() {
        if (scenes.size() == 0) {
            return;
        }

        Scene scene = scenes.get(0);
        if ((scene != null) && (scene.type == Scene.Type.AD) && !scene.skippable) {
            if ((scene.currentAd != null)
                    && (scene.currentAd.getSkipOffset() > 0)
                    && (scene.isBoundTo(engine))
                    && (engine.getCurrentPosition() > 0)) {
                if (scene.currentAd.isPercentSkipOffset()) {
                    if (this.engine.getCurrentPosition() > 0
                            && this.engine.getDuration() > 0) {

                        double currentDuration = this.engine.getCurrentPosition();
                        double totalDuration = this.engine.getDuration();

                        // Positions at or past the duration are excluded, so the percentage stays
                        // strictly between 0 and 100.
                        if ((totalDuration > 0) && (currentDuration < totalDuration)) {
                            double percentCompleted = currentDuration * 100.0 / totalDuration;

                            if ((percentCompleted > 0) && (percentCompleted <= 100)) {
                                try {
                                    if (percentCompleted >= scene.currentAd.getSkipOffset()) {
                                        scene.skippable = true;
                                    }
                                } catch (ArithmeticException ex) {
                                    //.. do nothing
                                }
                            }
                        }
                    }
                } else if (engine.getCurrentPosition() >= scene.currentAd.getSkipOffset()) {
                    scene.skippable = true;
                }
            }
        }
    }

    /**
     * Polls the head scene once a second while it plays. The loader shows while the bound engine
     * is not playing, while an ad is not ready, or while the scene is stalled. The stall timer is
     * restarted whenever the position changes, so a stall means no progress for over three
     * seconds. On progress the poll records maxPosition, reports the start event once, sends
     * progress triggers for non-streaming media, and updates the skip state and skip button for
     * ads.
     */
    private synchronized void pollUiUpdates() {
        VastLogger.logPoll("pollUiLayerForUpdates");
        Scene scene = currentScene();
        if (scene != null) {
            if (scene.playing) {
                boolean isBufferAnimVisible = ((scene.isBoundTo(engine) && !engine.isPlaying()) || (scene.type == Scene.Type.AD && !scene.ready) || scene.isStalled(false));
                uiLayer.setLoaderVisible(isBufferAnimVisible);
                uiLayer.toggleFallbackPoster(scene, engine);
                uiLayer.updateProgressView(scene.type, engine);

                if (scene.isBoundTo(engine) && (engine.getCurrentPosition() > 0) && (engine.getCurrentPosition() != lastPosition)) {
                    scene.startTime = System.currentTimeMillis();
                    isBufferAnimVisible = ((scene.isBoundTo(engine) && !engine.isPlaying()) || scene.isStalled(false));
                    uiLayer.setLoaderVisible(isBufferAnimVisible);

                    if (scene.isBoundTo(engine)) {
                        lastPosition = engine.getCurrentPosition();
                        // maxPosition holds the latest position that advanced. nextScene uses it
                        // to resume offline, and onError uses it to decide whether an I/O error
                        // hit before any playback.
                        scene.maxPosition = lastPosition;
                    }

                    if (scene.isBoundTo(engine) && engine.getCurrentPosition() > 0) {
                        // startTracked makes the start event (plus autoPlay, if set) fire once per
                        // scene, the first time the position moves past 0.
                        if (!scene.startTracked) {
                            scene.startTracked = true;
                            scene.tracker.onSceneStart(scene);
                            trackEvent(EventLabels.buildSceneLabel(scene, "start"));
                            if (scene.autoPlay) {
                                scene.tracker.onAutoPlay(scene);
                            }
                            scene.startPending = false;
                            refreshUi();
                        }

                        if (!engine.isStreaming()) {
                            uiLayer.sendProgressTriggers(scene, engine, this);
                        }
                    }

                    if (scene.type == Scene.Type.AD && !scene.skippable) {
                        if ((scene.currentAd != null)
                                && (scene.currentAd.getSkipOffset() > 0)
                                && (scene.isBoundTo(engine))
                                && (engine.getCurrentPosition() > 0)) {
                            updateSkipState();
                        }

                        uiLayer.populateAdSkipButton(scene, engine);
                    }
                }
            } else {
                uiLayer.setLoaderVisible(false);
                uiLayer.toggleFallbackPoster(scene, engine);
            }

            // Pending polls are cleared before posting, so repeated calls through refreshUi keep a
            // single cycle rather than stacking several.
            pollHandler.removeCallbacksAndMessages(null);
            if (scene.playing) {
                pollHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pollUiUpdates();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Does nothing while a current scene exists but is not playing; with no scene at all, it still
     * hides. The player view is made invisible only when the overlay allows fullscreen.
     */
    private synchronized void hideUiLayout() {
        Scene scene = currentScene();

        if (scene != null) {
            if (!scene.playing) {
                return;
            }
        }

        VastLogger.logPollTagged(tag, "hideUiLayout");
        uiLayer.updateFullscreenButtons(fullscreenListener.isFullscreen());
        uiController.hideControls();

        if (!uiLayer.isFullscreenAllowed()) {
            return;
        }

        if (uiLayer.isFullscreenAllowed()) {
            uiLayer.getPlayerView().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Requests permanent focus on the music stream with this object as listener. A denial is only
     * logged, and playback goes on regardless.
     */
    private void requestAudioFocus() {
        VastLogger.logDebugTagged("onAudioFocusChange", "requestAudioFocus");

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            VastLogger.logDebugTagged("onAudioFocusChange", "Audio channel busy");
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Only a content scene bound to the engine can seek; ad scenes ignore the call. The stored
     * position is what onPrepared seeks back to after a reload.
     */
    protected synchronized void seekTo(int position) {
        if (scenes.size() == 0) {
            return;
        }

        Scene scene = scenes.get(0);
        if (scene != null) {
            if (scene.type == Scene.Type.CONTENT) {
                if (scene.isBoundTo(engine)) {
                    scene.position = position;
                    engine.seekTo(scene.position);
                }
            }
        }
    }

    /**
     * The engine is stopped and reset before this object registers as its listener. The UI is
     * built before reloadStoryboard(true) fills the scene list. Because the constructor calls
     * this, reloadStoryboard runs before subclass field initializers, so subclass code in it must
     * not depend on them.
     */
    protected void initialize(Context context,
                              Playlist config,
                              PlayerControl engine,
                              PlayerControlsOverlay uiLayer,
                              EventTracker tracker,
                              FullscreenListener fullscreenListener,
                              UiController uiController,
                              AdPlaybackCallback adTracker) {
        this.context = context;
        this.config = config;
        this.engine = engine;
        this.engine.stop();
        this.engine.reset();
        this.uiLayer = uiLayer;
        this.tracker = tracker;
        this.fullscreenListener = fullscreenListener;
        this.uiController = uiController;
        this.adTracker = adTracker;

        engine.setOnErrorListener(this);
        engine.setOnCompletionListener(this);
        engine.setOnPreparedListener(this);
        engine.setListener(this);

        produceUi();

        reloadStoryboard(true);
        // Cleared after the reload, so whatever the reload set, the first play click is not
        // reported as a replay.
        replayRequired = false;

        // Pings the playlist's "userinfogif" tag URLs once at setup, then reports the player info.
        VastUtils.pingList(config.getTags("userinfogif"));
        reportPlayerInfo();
    }

    /**
     * Every label goes to the event tracker. A label such as "ad_skip" also reaches the ad
     * callback because it starts with "ad_".
     */
    void trackEvent(String label) {
        tracker.onVideoEvent(label);
        if ((label != null)
                && label.startsWith("ad_")) {
            adTracker.onAdEvent(label);
        }
    }

    protected abstract void reloadStoryboard(boolean fresh);

    /**
     * Returns false when there is no scene or the engine is not bound to the current scene.
     */
    protected boolean isPlaying() {
        Scene scene = currentScene();
        if (scene != null) {
            if (scene.isBoundTo(this.engine)) {
                return engine.isPlaying();
            }
        }

        return false;
    }

    /**
     * Both user and system starts set playWhenReady. A user resume on a stopped scene flags
     * autoPlay before starting. A user non-resume start clears autoPlay and reports resume if the
     * scene was paused before, or play otherwise.
     */
    protected synchronized void startPlayback(boolean user, boolean resume) {
        playWhenReady = true;
        if (resume && user) {
            Scene scene = currentScene();
            if (scene != null) {
                if (!scene.playing) {
                    scene.autoPlay = true;
                }
            }
        }

        startScene(user);

        if (!resume) {
            if (user) {
                Scene scene = currentScene();
                if (scene != null) {
                    scene.autoPlay = false;
                    if (scene.paused) {
                        scene.tracker.onResume(scene);
                        trackEvent(EventLabels.buildSceneLabel(scene, "resume"));
                    } else {
                        scene.tracker.onPlay(scene);
                    }
                }
            }
        }
    }

    /**
     * Compares by identity with the head scene; false when the queue is empty.
     */
    protected synchronized boolean isCurrentScene(Scene target) {
        Scene scene = currentScene();
        if (scene != null) {
            return target == scene;
        }

        return false;
    }

    /**
     * Runs the resetPlayer hook, then loads the head scene into the engine. An ad that is not
     * ready is not loaded here; startScene later passes it to playAd instead.
     */
    protected synchronized void loadScene() {
        if (scenes.size() == 0) {
            return;
        }

        VastLogger.logVerboseTagged(tag, "loadScene");
        resetPlayer();

        Scene scene = scenes.get(0);
        if (scene != null) {
            if (scene.type == Scene.Type.AD) {
                if (scene.ready) {
                    engine.load(scene.mediaUrl, scene.mediaInfo);
                    refreshScene();
                }
            } else {
                engine.load(scene.mediaUrl, scene.mediaInfo);
                refreshScene();
            }

            refreshUi();

            if (scene.playing) {
                hideUiLayout();
            } else {
                showUiLayoutAndAutoHide();
            }
        }
    }

    /**
     * Only reports the change as a fullscreen or exitFullscreen event; the layout itself is
     * changed elsewhere.
     */
    public synchronized void setFullscreen(boolean enabled) {
        Scene scene = currentScene();
        if (scene != null) {
            String trackLabel;
            if (enabled) {
                scene.tracker.onFullscreen(scene);
                trackLabel = EventLabels.buildSceneLabel(scene, "fullscreen");
            } else {
                scene.tracker.onExitFullscreen(scene);
                trackLabel = EventLabels.buildSceneLabel(scene, "exitFullscreen");
            }

            trackEvent(trackLabel);
        }
    }

    /**
     * resume=true keeps playWhenReady, so nextScene can auto-start the following scene. A user
     * pause marks the scene paused, which makes the next user start report resume rather than
     * play. Both handlers and the overlay's pending callbacks are cancelled.
     */
    protected synchronized void pausePlayback(boolean user, boolean resume) {
        if (!resume) {
            playWhenReady = false;
        }

        pauseScene(user);

        if (user) {
            Scene scene = currentScene();
            if (scene != null) {
                scene.paused = true;

                scene.tracker.onPause(scene);
                trackEvent(EventLabels.buildSceneLabel(scene, "pause"));
            }
        }

        pollHandler.removeCallbacksAndMessages(null);
        hideHandler.removeCallbacksAndMessages(null);
        uiLayer.cancelPendingCallbacks();
    }

    /**
     * Empty hook that loadScene calls before each load.
     */
    protected synchronized void resetPlayer() {
    }

    /**
     * Only a skippable ad can be skipped. skipped is set first so that nextScene(true) does not
     * report the ad as complete.
     */
    protected void skipAd() {
        Scene scene = currentScene();
        if (scene != null) {
            if (scene.type == Scene.Type.AD) {
                if (scene.skippable) {
                    scene.skipped = true;

                    scene.tracker.onSkip(scene);
                    trackEvent(EventLabels.buildSceneLabel(scene, "skip"));

                    nextScene(true);
                }
            }
        }
    }

    /**
     * A gain starts as a system resume when the engine is not playing, so it continues only a
     * scene still marked playing. A loss, transient or permanent, pauses as a user with
     * resume=true: the scene's playing flag is cleared while playWhenReady is kept. Losses are
     * ignored at position 0, before playback has begun. Ducking is only logged, and the volume is
     * left unchanged.
     */
    @Override
    public void onAudioFocusChange(final int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                VastLogger.logDebugTagged("onAudioFocusChange", "AUDIOFOCUS_GAIN");
                if (!isPlaying()) {
                    startPlayback(false, true);
                }

                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                VastLogger.logDebugTagged("onAudioFocusChange", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if ((engine != null) && (engine.getCurrentPosition() > 0)) {
                    VastLogger.logDebugTagged("onAudioFocusChange", "AUDIOFOCUS_LOSS");
                    pausePlayback(true, true);
                } else {
                    VastLogger.logDebugTagged("onAudioFocusChange", "AUDIOFOCUS_LOSS SKIPPED");
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if ((engine != null) && (engine.getCurrentPosition() > 0)) {
                    VastLogger.logDebugTagged("onAudioFocusChange", "AUDIOFOCUS_LOSS_TRANSIENT");
                    pausePlayback(true, true);
                } else {
                    VastLogger.logDebugTagged("onAudioFocusChange", "AUDIOFOCUS_LOSS_TRANSIENT SKIPPED");
                }
                break;

        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Scene scene = currentScene();
        // Advances only when the scene is marked completed, or when called with a null player; any
        // other completion is ignored.
        if ((scene != null && scene.completed) || (mp == null)) {
            VastLogger.logVerboseTagged(tag, "onCompletion");
            nextScene(true);
        } else {
            VastLogger.logVerboseTagged(tag, "onCompletion skipped");
        }
    }

    /**
     * Handles each scene's error once, using the errored flag. Content always maps to EC_900. For
     * ads, later checks override earlier ones, so an extra code beats a what code. For example,
     * what UNKNOWN with extra TIMED_OUT gives EC_402. An I/O error maps to EC_401 only if the
     * scene never advanced. Ad errors also tell the ad callback the ad finished, and
     * nextScene(false) then drops the scene or, offline, keeps content.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Scene scene = currentScene();
        if ((scene != null) && !scene.errored) {
            VastLogger.logVerboseTagged(tag, "onError");
            scene.errored = true;

            VastError verror = VastError.fromErrorCode(VastErrorCode.EC_900);
            if (scene.type == Scene.Type.CONTENT) {
                verror = VastError.fromErrorCode(VastErrorCode.EC_900);
            } else if (mp != null) {
                if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN)
                    verror = VastError.fromErrorCode(VastErrorCode.EC_900);
                if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED)
                    verror = VastError.fromErrorCode(VastErrorCode.EC_900).setDetails("Media server died.");
                if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED)
                    verror = VastError.fromErrorCode(VastErrorCode.EC_405).setDetails("Bitstream is not conforming to the related coding standard or file spec.");
                if (extra == MediaPlayer.MEDIA_ERROR_IO && scene.maxPosition <= 0)
                    verror = VastError.fromErrorCode(VastErrorCode.EC_401).setDetails("File or network related operation errors.");
                if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED)
                    verror = VastError.fromErrorCode(VastErrorCode.EC_405).setDetails("Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.");
                if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT)
                    verror = VastError.fromErrorCode(VastErrorCode.EC_402).setDetails("Some operation takes too long to complete.");
            }

            VastLogger.logVerboseTagged(tag, "onError: trackers trigger: " + verror);

            scene.tracker.onError(scene, verror);

            if (scene.type == Scene.Type.AD) {
                adTracker.onAdFinished();
            }

            nextScene(false);
        } else {
            VastLogger.logVerboseTagged(tag, "onError skipped");
        }

        // Under the MediaPlayer.OnErrorListener contract, returning true marks the error as
        // handled.
        return true;
    }

    /**
     * Restores the saved position by seeking before playback starts, requests focus for a playing
     * scene, syncs the overlay, and then restarts the playing scene as a system request.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        VastLogger.logVerboseTagged(tag, "onPrepared");

        if (scenes.size() == 0) {
            return;
        }

        Scene scene = scenes.get(0);

        if (scene != null) {
            VastLogger.logVerboseTagged(tag, "onPrepared starts at " + scene.position);

            if ((scene.position > 0) && scene.isBoundTo(engine)) {
                engine.seekTo(scene.position);
            }

            if (scene.playing) {
                requestAudioFocus();
            }

            syncScene();

            if (scene.playing) {
                startScene(false);
            }
        }
    }

    /**
     * A ready ad whose media info says it is skippable becomes skippable at once, without waiting
     * for the skip offset.
     */
    @Override
    public void onAdSkipped() {
        VastLogger.logVerbose("adSkippedByAdPlugin");
        Scene scene = currentScene();
        if ((scene != null) && (scene.type == Scene.Type.AD)) {
            if (scene.skippable) {
                skipAd();
            } else if (scene.ready) {
                if (scene.mediaInfo != null) {
                    if (scene.mediaInfo.isSkippable()) {
                        scene.skippable = true;
                        skipAd();
                    }
                }
            }
        }
    }

    /**
     * Clicks during content scenes are ignored.
     */
    @Override
    public void onAdClicked() {
        Scene scene = currentScene();
        if ((scene != null) && (scene.type == Scene.Type.AD)) {
            uiLayer.handleAdClick(this, scene);
        }
    }

    /**
     * Ad controls appear only once the engine reports a positive duration. startPending is cleared
     * for ads, while content keeps it until the poll reports the start.
     */
    protected synchronized void resetSceneUi() {
        Scene scene = currentScene();

        if (scene != null) {
            uiLayer.setLogoVisible(false);
            scene.uiShown = false;

            if (scene.type == Scene.Type.AD) {
                scene.startPending = false;
                if (this.engine.getDuration() > 0) {
                    uiLayer.setAdControlsVisible(true, scene.playing);
                }
            }

            if (scene.playing) {
                hideUiLayout();
            }
        }

        refreshUi();
    }

    /**
     * When the overlay disallows fullscreen, only the controller is shown and no auto-hide is
     * scheduled. Otherwise any pending hide is cancelled, so each touch restarts the 2500 ms
     * delay. A new hide is scheduled only while the bound engine is actually playing.
     */
    @Override
    public synchronized void showUiLayoutAndAutoHide() {
        VastLogger.logPollTagged(tag, "showUiLayoutAndAutoHide");
        uiLayer.updateFullscreenButtons(fullscreenListener.isFullscreen());
        uiController.showControls();

        if (!uiLayer.isFullscreenAllowed()) {
            return;
        }

        uiLayer.getPlayerView().setVisibility(View.VISIBLE);

        hideHandler.removeCallbacksAndMessages(null);

        Scene scene = currentScene();

        if (scene != null) {
            if (scene.playing && scene.isBoundTo(engine)) {
                if (engine.isPlaying()) {
                    hideHandler.postDelayed(new Runnable() {
                        public void run() {
                            hideUiLayout();
                        }
                    }, 2500);
                }
            }
        }
    }

    /**
     * Cancels all scheduled poll and hide callbacks so none reach destroyed views; the engine is
     * left as it is.
     */
    public void onViewDestroyed() {
        VastLogger.logTrace("VIEW_DESTROYED");
        pollHandler.removeCallbacksAndMessages(null);
        hideHandler.removeCallbacksAndMessages(null);
        uiLayer.cancelPendingCallbacks();
    }

    /**
     * Resets the engine and gives up the audio focus this listener requested.
     */
    public void releaseEngine() {
        if (engine != null) {
            engine.reset();
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(this);
    }
}
