package com.jalnelin.player.controls;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.jalnelin.common.FullscreenListener;
import com.jalnelin.core.VastLogger;
import com.jalnelin.core.VastUtils;
import com.jalnelin.core.net.VolleyManager;
import com.jalnelin.player.R;
import com.jalnelin.player.core.PlayerControl;
import com.jalnelin.player.playlist.Playlist;
import com.jalnelin.player.view.VtnBasePlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the visual overlay layers on top of the player surface.
 *
 * <p>Handles the loader spinner, error messages, play/pause button display,
 * content and ad control bars, progress updates, skip button countdown,
 * fullscreen buttons, and click-through interactions.
 */
public class PlayerControlsOverlay {

    // ---------------------------------------------------------------
    // CONSTANTS
    // ---------------------------------------------------------------

    private final String logTag = getClass().getSimpleName();

    private static final int RETRY_DELAY_MS = 3000;

    // ---------------------------------------------------------------
    // MEMBERS
    // ---------------------------------------------------------------

    private final VtnBasePlayerView rootView;
    private final ViewGroup playerView;
    private final ViewGroup adView;
    private final boolean fullscreenAllowed;

    private boolean errorShowing = false;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs this
     * object. That thread needs a Looper, and every delayed runnable runs on it.
     */
    private Handler handler = new Handler();

    private ProgressBar adProgressBar;
    private TextView labelView;
    private SeekBar seekBar;

    private String labelText;

    /**
     * These are scratch values. Each progress, skip or trigger method writes them before reading
     * them, so they carry nothing from one call to the next.
     */
    private int duration;
    private int position;
    private int remainingTime;
    private int bufferedPosition;
    private int percent;


    // ---------------------------------------------------------------
    // CONSTRUCTION
    // ---------------------------------------------------------------

    public PlayerControlsOverlay(ViewGroup playerView,
                                 VtnBasePlayerView rootView,
                                 boolean fullscreenAllowed,
                                 ViewGroup adView) {
        this.playerView = playerView;
        this.rootView = rootView;
        this.fullscreenAllowed = fullscreenAllowed;
        this.adView = adView;
    }


    // ---------------------------------------------------------------
    // PROPERTIES
    // ---------------------------------------------------------------

    /**
     * Returns the player view used by this instance.
     *
     * @return The player container in the hosting layout.
     */
    protected ViewGroup getPlayerView() {
        return playerView;
    }

    /**
     * Loads the fallback poster image from the playlist.
     *
     * @param playlist The playlist providing the poster url.
     */
    public void setFallbackPoster(Context context, Playlist playlist) {
        String posterUrl = playlist.getPosterUrl();
        VastLogger.logVerboseTagged(logTag, "setFallbackPoster: " + posterUrl);
        NetworkImageView fallbackPosterView = (NetworkImageView) getRootView()
                .findViewById(R.id.vtn_fallback_poster);
        fallbackPosterView.setImageUrl(posterUrl, VolleyManager.getInstance(context).getImageLoader());
    }


    // ---------------------------------------------------------------
    // UI SETUP — BIND TO PLAYER / AD VIEWS
    // ---------------------------------------------------------------

    /**
     * Binds the touch events of the enter and exit full screen buttons.
     *
     * @param scenePlayer        Scene player.
     * @param fullscreenListener Holder of the full screen state.
     */
    protected void bindFullscreenButtons(final BaseScenePlayer scenePlayer, final FullscreenListener fullscreenListener) {
        // Visibility follows what fullscreenListener reports after each change, not the value
        // that was requested.
        updateFullscreenButtons(fullscreenListener.isFullscreen());

        List<View> exitButtons = new ArrayList<View>();
        exitButtons.add(playerView.findViewById(R.id.vtn_btn_exit_fullscreen));
        exitButtons.add(adView.findViewById(R.id.vtn_btn_exit_fullscreen));
        for (View button : exitButtons) {
            button.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        VastLogger.logVerboseTagged(logTag, "vtn_btn_exit_fullscreen: " + v.getTag());
                        scenePlayer.setFullscreen(false);
                        fullscreenListener.setFullscreen(false);
                        updateFullscreenButtons(fullscreenListener.isFullscreen());
                    }
                    // The listener returns false, so the touch still reaches the view's own
                    // handling. The action runs on ACTION_DOWN.
                    return false;
                }
            });
        }

        List<View> goButtons = new ArrayList<View>();
        goButtons.add(playerView.findViewById(R.id.vtn_btn_go_fullscreen));
        goButtons.add(adView.findViewById(R.id.vtn_btn_go_fullscreen));
        for (View button : goButtons) {
            button.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        VastLogger.logVerboseTagged(logTag, "vtn_btn_go_fullscreen: " + v.getTag());
                        scenePlayer.setFullscreen(true);
                        fullscreenListener.setFullscreen(true);
                        updateFullscreenButtons(fullscreenListener.isFullscreen());
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Bind the ad click through action.
     *
     * @param scenePlayer Ad's scene player.
     * @param scene       Ad's scene to get click-through link.
     */
    public void bindAdClickThrough(final BaseScenePlayer scenePlayer, final Scene scene) {
        if (scene.type == Scene.Type.AD && scene.currentAd != null) {
            playerView.findViewById(R.id.vtn_ad_click_through).setVisibility(View.VISIBLE);
            playerView.findViewById(R.id.vtn_ad_click_through).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The click-through fires on ACTION_UP, and returning false lets the view
                    // handle the touch as well.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        handleAdClick(scenePlayer, scene);
                    }
                    return false;
                }
            });
            playerView.findViewById(R.id.vtn_ad_click_through).setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // The remote's centre or enter key fires the click-through on key up, and
                    // takes the key, so the screen does not also play or pause.
                    if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                        handleAdClick(scenePlayer, scene);
                        return true;
                    }
                    return false;
                }
            });
        }
    }


    // ---------------------------------------------------------------
    // PROGRESS / SEEK BAR
    // ---------------------------------------------------------------

    /**
     * Updates content or ad progress view.
     *
     * @param type   The scene type.
     * @param player The currently selected player control.
     */
    protected synchronized void updateProgressView(Scene.Type type, PlayerControl player) {
        if (type != null && player != null) {
            duration = Math.max(0, player.getDuration());
            position = Math.max(0, player.getCurrentPosition());
            bufferedPosition = Math.max(0, player.getBufferPercentage());
            // Negative values from the player are clamped to 0, so the remaining time never goes
            // below 0 even when the position passes the duration.
            remainingTime = Math.max(0, (duration - position));
            VastLogger.logPoll("updateProgressView: " + duration + ", " + position + ", " + bufferedPosition + ", " + remainingTime);
            if (type == Scene.Type.AD) {
                adProgressBar = (ProgressBar)adView.findViewById(R.id.vtn_ad_progress_bar);
                adProgressBar.setMax(duration);
                adProgressBar.setProgress(position);
                adProgressBar.setSecondaryProgress(bufferedPosition);
                labelView = (TextView)adView.findViewById(R.id.vtn_ad_timer_text);
                // The "s" is added only above 1, so 1 gives "Ad: 1 sec" and 0 gives "Ad: 0 sec".
                labelText = "Ad: " + remainingTime + " sec" + (remainingTime > 1 ? "s" : "");
                labelView.setText(labelText);
            }
            else if (type == Scene.Type.CONTENT) {
                // ProgressBar clamps progress to the current max, so the max is set before the
                // progress here.
                seekBar = (SeekBar)playerView.findViewById(R.id.vtn_seek_bar);
                seekBar.setMax(duration);
                seekBar.setProgress(position);
                seekBar.setSecondaryProgress(bufferedPosition);
                seekBar.setVisibility(player.isStreaming()? View.INVISIBLE : View.VISIBLE);
                labelView = (TextView)playerView.findViewById(R.id.vtn_content_timer_text);
                labelView.setText(VastUtils.formatDuration(remainingTime));
            }
        }
    }

    /**
     * Populate ad skip buttons.
     *
     * @param scene  The current scene to populate elements for.
     * @param player The current selected player.
     */
    protected synchronized void populateAdSkipButton(Scene scene, PlayerControl player) {
        VastLogger.logPoll("populateAdSkipButton");
        if (scene.type == Scene.Type.AD && scene.currentAd != null) {
            int skipOffset = scene.currentAd.getSkipOffset();
            VastLogger.logPoll("mSkipOffset: " + skipOffset);
            adView.findViewById(R.id.vtn_ad_skip_ad).setVisibility(skipOffset > 0 ? View.VISIBLE : View.GONE);
            labelView = (TextView)adView.findViewById(R.id.vtn_ad_skip_ad);
            // Once skipping is allowed the label always reads "Skip Ad >>". Before that it stays
            // empty unless a positive countdown replaces it below.
            labelText = scene.skippable ? "Skip Ad >>" : "";
            if (skipOffset > 0 && !scene.skippable && scene.isBoundTo(player)) {
                position = Math.max(0, player.getCurrentPosition());
                percent = 0;
                if (scene.currentAd.isPercentSkipOffset()) {
                    if (player.getCurrentPosition() > 0 && player.getDuration() > 0) {
                        double currentSec = (double) player.getCurrentPosition();
                        double durationSec = (double) player.getDuration();
                        if (durationSec > 0f && currentSec < durationSec) {
                            try {
                                if (scene.currentAd.getSkipOffset() > 0 && scene.currentAd.getSkipOffset() < 100) {
                                    // When the skip offset is a percent, it is read as a
                                    // percentage of the duration, truncated to int. For example,
                                    // duration 30 and offset 15 give 4.5, which becomes 4. With
                                    // position 2, the countdown is 2. Offsets outside 1..99 leave
                                    // the countdown at 0.
                                    percent = (int) ((durationSec * scene.currentAd.getSkipOffset()) / 100);
                                    percent = Math.max(0, (percent - position));
                                }
                            } catch (ArithmeticException ae) {
                            }
                        }
                    }
                }
                else {
                    // When the skip offset is not a percent, it is used as an absolute point. For
                    // example, offset 5 at position 2 gives 3, and a position past the offset
                    // gives 0.
                    percent = Math.max(0, (skipOffset-position));
                }
                if (percent > 0) {
                    labelText = "Skip ad in " + percent + " sec" + (percent > 1 ? "s" : "");
                }
            }
            labelView.setText(labelText);
        }
    }

    /**
     * Send the scene player progress triggers if scene is allowed.
     *
     * @param scene       The current scene's progress to check against triggers.
     * @param player      The currently selecte player.
     * @param scenePlayer The scene player.
     */
    public void sendProgressTriggers(Scene scene, PlayerControl player, BaseScenePlayer scenePlayer) {
        if (!scene.isBoundTo(player)) {
            return;
        }
        duration = Math.max(0, player.getDuration());
        position = Math.max(0, player.getCurrentPosition());
        // A zero position, an unknown duration, or a position past the end fires no triggers and
        // leaves scene.progress unchanged.
        if (duration <= 0 || position <= 0 || position > duration) {
            return;
        }
        try {
            // The guards above ensure duration > 0 and 0 < position <= duration, so the percent
            // falls in 1..100. For example, 45 of 120 gives 37. The multiplication is done in int,
            // so it fits only while position is at most 21,474,836.
            percent = ((position * 100) / duration);
            if (percent <= 100) {
                scene.progress = percent;
                scene.tracker.onProgress(percent, scene, scenePlayer);
                VastLogger.logPoll("sendProgressTriggers: " + percent + ", " + scene.id + ", " + scene.title + ", " + scene.mediaUrl);
            }
        } catch (ArithmeticException ae) {
        }
    }


    // ---------------------------------------------------------------
    // ERROR DISPLAY / RETRY
    // ---------------------------------------------------------------

    /**
     * Shows a network connection error with retry support.
     *
     * @param playerError Instance to handle each error click event.
     */
    protected synchronized void showNetworkError(PlayerError playerError) {
        showError("Network connection is unavailable. Tap here to retry", playerError);
    }

    /**
     * Updates the visibility of full screen buttons depending on the full screen state.
     *
     * @param isFullScreen True if the player is in full screen.
     */
    protected void updateFullscreenButtons(Boolean isFullScreen) {
        // A null state hides both button kinds. True shows only the exit buttons and false shows
        // only the go buttons, in both the player view and the ad view.
        boolean bfullscreen = (isFullScreen != null && isFullScreen.booleanValue());
        boolean bflagFullscreen = (isFullScreen != null);
        List<View> exitButtons = new ArrayList<View>();
        exitButtons.add(playerView.findViewById(R.id.vtn_btn_exit_fullscreen));
        exitButtons.add(adView.findViewById(R.id.vtn_btn_exit_fullscreen));
        for (View button : exitButtons) {
            button.setVisibility((bflagFullscreen && bfullscreen)? View.VISIBLE : View.GONE);
        }
        List<View> goButtons = new ArrayList<View>();
        goButtons.add(playerView.findViewById(R.id.vtn_btn_go_fullscreen));
        goButtons.add(adView.findViewById(R.id.vtn_btn_go_fullscreen));
        for (View button : goButtons) {
            button.setVisibility((bflagFullscreen && !bfullscreen)? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows an error bar and sets the text to {@code message}.
     *
     * @param message     Error message to show.
     * @param playerError Instance to handle each error click event.
     */
    protected synchronized void showError(final String message, final PlayerError playerError) {
        // The flag is set before updateErrorState, so the holders hide and setLoaderVisible keeps
        // the loader hidden while the error shows.
        errorShowing = true;
        updateErrorState();
        adView.findViewById(R.id.vtn_error_bar).setVisibility(View.VISIBLE);
        labelView = (TextView)adView.findViewById(R.id.vtn_error_message);
        labelView.setText(message);
        labelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP is forwarded to playerError. Other actions return false.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    return playerError.onTouch(v, event);
                }
                return false;
            }
        });

        // This clears every pending callback on the shared handler, not just an earlier backoff
        // chain, so only one chain is ever pending after this call.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            // The counter lives in this runnable, so it persists across reposts of this. Each
            // showError call builds a new runnable, which starts again at 0.
            public int error_attempt = 0;

            @Override
            public void run() {
                // clearError sets errorShowing to false, so a run that is already queued stops the
                // chain without reposting.
                if (errorShowing) {
                    handler.removeCallbacksAndMessages(null);
                    try {
                        if ((adView != null) && (adView.findViewById(R.id.vtn_error_bar) != null)) {
                            error_attempt++;
                            VastLogger.logPollTagged(logTag, "onErrorBackoff(" + error_attempt + ") fired for: " + message);
                            if (playerError.onRetry()) {
                                // Back off linearly, capped at ten steps, for at most 20 attempts.
                                if (error_attempt < 20) {
                                    // The delay grows by RETRY_DELAY_MS per attempt until the
                                    // tenth: attempt 1 waits 3000 ms, attempt 4 waits 12000 ms,
                                    // and attempt 10 and later wait 30000 ms. Once error_attempt
                                    // reaches 20 nothing is reposted, so the chain runs at most 20
                                    // times after the first 5000 ms wait.
                                    handler.postDelayed(this, Math.max(1, Math.min(10, error_attempt)) * RETRY_DELAY_MS);
                                }
                            }
                        }
                    } catch (IllegalStateException ise) {
                    }
                }
            }
        }, 5000L);
    }


    // ---------------------------------------------------------------
    // LOGO AND LOADER
    // ---------------------------------------------------------------

    /**
     * Sets the visibility of the logo.
     *
     * @param visible True if it can be visible.
     */
    protected synchronized void setLogoVisible(boolean visible) {
        getRootView().findViewById(R.id.vtn_logo_jalnelin).setVisibility(visible? View.VISIBLE : View.GONE);
    }


    // ---------------------------------------------------------------
    // CONTROL BARS — CONTENT AND AD
    // ---------------------------------------------------------------

    /**
     * Updates relevant control bars based on scene type.
     *
     * @param isPlaying Current playing state.
     * @param scene     Scene used by state information.
     */
    protected synchronized void updateControlBars(boolean isPlaying, Scene scene) {
        // The content bar shows only when paused, and only for an ad or for content with a
        // positive length.
        playerView.findViewById(R.id.vtn_content_control_bar).setVisibility((!isPlaying && (scene.isAd() || scene.contentLength > 0))? View.VISIBLE : View.GONE);
        // For a playing ad with adDuration <= 0, or playing content with adDuration > 0, neither
        // branch applies, and the ad bars keep their previous visibility.
        if (!isPlaying || (!scene.isAd() && scene.adDuration <= 0)) {
            playerView.findViewById(R.id.vtn_ad_control_bar).setVisibility(View.GONE);
            adView.findViewById(R.id.vtn_ad_info_bar).setVisibility(View.GONE);
            // The click-through is the ad's: gone with its bars, so the remote cannot reach it.
            playerView.findViewById(R.id.vtn_ad_click_through).setVisibility(View.GONE);
        }
        if (isPlaying && scene.isAd() && scene.adDuration > 0) {
            playerView.findViewById(R.id.vtn_ad_control_bar).setVisibility(View.VISIBLE);
            adView.findViewById(R.id.vtn_ad_info_bar).setVisibility(View.VISIBLE);
            // Once the skip rule reports that skipping is possible on a started ad, the skip,
            // timer and click-through views become INVISIBLE. They keep their space and the bars
            // stay shown.
            boolean exitingAd = (scene != null && scene.startTracked && scene.skippable);
            adView.findViewById(R.id.vtn_ad_skip_ad).setVisibility(exitingAd? View.INVISIBLE : View.VISIBLE);
            adView.findViewById(R.id.vtn_ad_timer_text).setVisibility(exitingAd? View.INVISIBLE : View.VISIBLE);
            playerView.findViewById(R.id.vtn_ad_click_through).setVisibility(exitingAd? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Shows the ad info and control bars only when both flags are true.
     *
     * @param visible            True the ad controls can optionally be visible.
     * @param requiresFullScreen Second condition for showing the ad controls.
     */
    protected synchronized void setAdControlsVisible(boolean visible, boolean requiresFullScreen) {
        // Both flags must be true. Either one being false hides the ad info bar and the ad control
        // bar.
        adView.findViewById(R.id.vtn_ad_info_bar).setVisibility((visible && requiresFullScreen) ? View.VISIBLE : View.GONE);
        playerView.findViewById(R.id.vtn_ad_control_bar).setVisibility((visible && requiresFullScreen) ? View.VISIBLE : View.GONE);
    }


    // ---------------------------------------------------------------
    // PLAYER VIEW — ROOT VIEW
    // ---------------------------------------------------------------

    /**
     * @return The root video view.
     */
    public View getRootView() {
        // The poster, logo and loader are looked up under this view, not under playerView or
        // adView.
        return rootView;
    }


    // ---------------------------------------------------------------
    // AD CLICK-THROUGH / INTERACTION / FALLBACK
    // ---------------------------------------------------------------

    /**
     * Fires ad interaction trackers and loads the destination url provided by the ad scene.
     *
     * @param scenePlayer Ad's scene player.
     * @param scene       Ad's scene to get click-through link.
     */
    protected void handleAdClick(BaseScenePlayer scenePlayer, Scene scene) {
        if (scene.startTracked && scene.currentAd != null) {
            String clickThroughUrl = scene.currentAd.getClickThroughUrl();
            VastLogger.logVerboseTagged(logTag, "vtn_ad_click_through: " + clickThroughUrl);
            // A null or empty click-through URL does nothing, and neither does a click before the
            // ad has started.
            if (clickThroughUrl != null && !"".equals(clickThroughUrl)) {
                // Playback is paused and the interaction is tracked before the browser opens. If
                // no activity can handle the URI, the exception is swallowed and playback stays
                // paused.
                scenePlayer.pausePlayback(true, false);
                scene.tracker.onClickThrough(scene, false);
                scenePlayer.trackEvent(EventLabels.buildSourceLabel(EventLabels.SourceType.AD, "interacted"));
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickThroughUrl));
                    scenePlayer.getContext().startActivity(intent);
                }
                catch (NullPointerException npe) {
                }
                catch (ActivityNotFoundException anfe) {
                }
            }
        }
    }

    /**
     * Hides the fallback poster once an ad is playing with a known duration, or once
     * non-streaming content has a known duration and a position past the start;
     * otherwise shows it.
     *
     * @param scene  The current scene.
     * @param player The currently selected player.
     */
    public void toggleFallbackPoster(Scene scene, PlayerControl player) {
        boolean visible = (scene.isAd() && player.getDuration() > 0 && player.isPlaying()) ||
                (!scene.isAd() && !scene.streaming && player.getDuration() > 0 && player.getCurrentPosition() > 0) ? false : true;
        if (visible) {
            getRootView().findViewById(R.id.vtn_fallback_poster).setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE keeps the poster's layout space while it is hidden.
            getRootView().findViewById(R.id.vtn_fallback_poster).setVisibility(View.INVISIBLE);
        }
        VastLogger.logPoll("toggleFallbackPoster: " + visible + ", " + scene.isAd() + ", " + player.isPlaying() + ", " + player.getDuration() + ", " + player.getCurrentPosition());
    }

    /**
     * Sets the visibility of the loader, which stays hidden while an error shows, and of the logo.
     *
     * @param visible True if the loader can optionally be shown.
     */
    protected void setLoaderVisible(boolean visible) {
        // The logo follows the requested value even while an error hides the loader.
        getRootView().findViewById(R.id.vtn_player_loader_view).setVisibility(visible && !errorShowing ? View.VISIBLE : View.GONE);
        setLogoVisible(visible);
    }

    /**
     * Toggles the play and pause buttons based on the current play state and
     * sets the play button's icon.
     *
     * @param playing True if the player is currently playing.
     */
    protected synchronized void updatePlayPauseButtons(boolean playing, Scene currentScene) {
        playerView.findViewById(R.id.vtn_btn_play)
                .setVisibility(!playing ? View.VISIBLE : View.GONE);
        playerView.findViewById(R.id.vtn_btn_pause)
                .setVisibility(playing ? View.VISIBLE : View.GONE);
        labelView = (TextView)playerView.findViewById(R.id.vtn_btn_play);
        // The play button is a TextView that shows an icon glyph. The replay icon is used only
        // when a replay is required and the scene is streaming.
        labelView.setText(currentScene.replayRequired && currentScene.streaming ? Icon.REPLAY.toString() : Icon.CENTERPLAY.toString());
    }


    // ---------------------------------------------------------------
    // AD VIEW BINDING
    // ---------------------------------------------------------------

    /**
     * Populate ad views depending on the scene type and whether it is an ad scene.
     *
     * @param scenePlayer The scene player.
     * @param scene       Scene to refer to for interaction button labels.
     */
    protected void populateAdViews(final BaseScenePlayer scenePlayer, final Scene scene) {
        if (scene.type == Scene.Type.AD) {
            if (!scene.skippable) {
                adView.findViewById(R.id.vtn_ad_skip_ad).setVisibility(View.GONE);
            }
            // An ad scene with no current ad gets an empty progress bar, a 0 max and a blank
            // timer, and the click-through area is hidden.
            if (scene.currentAd == null) {
                playerView.findViewById(R.id.vtn_ad_click_through).setVisibility(View.GONE);
                adProgressBar = (ProgressBar)adView.findViewById(R.id.vtn_ad_progress_bar);
                adProgressBar.setProgress(0);
                adProgressBar.setMax(0);
                adProgressBar.setSecondaryProgress(0);
                labelView = (TextView)adView.findViewById(R.id.vtn_ad_timer_text);
                labelView.setText("");
            }
        }

        if (scene.type == Scene.Type.AD && scene.currentAd != null) {
            // The skip button starts hidden; its touch handler is bound only for a positive skip offset.
            VastLogger.logPoll("populateAdViews");
            adView.findViewById(R.id.vtn_ad_skip_ad).setVisibility(View.GONE);
            final int skipOffset = scene.currentAd.getSkipOffset();
            if (skipOffset > 0) {
                adView.findViewById(R.id.vtn_ad_skip_ad).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            VastLogger.logVerboseTagged(logTag, "mSkipOffset: " + skipOffset);
                            // skippable is read when the touch happens, so a tap before skipping
                            // is permitted does nothing.
                            if (scene.skippable) {
                                scenePlayer.skipAd();
                            }
                        }
                        return false;
                    }
                });
                adView.findViewById(R.id.vtn_ad_skip_ad).setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // The remote's centre or enter key skips on key up, once skipping is
                        // permitted, and takes the key, so the screen does not also play or pause.
                        if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                            if (scene.skippable) {
                                scenePlayer.skipAd();
                            }
                            return true;
                        }
                        return false;
                    }
                });
            }
        }
    }


    // ---------------------------------------------------------------
    // PROPERTIES
    // ---------------------------------------------------------------

    /**
     * @return True if full screen is allowed.
     */
    protected boolean isFullscreenAllowed() {
        return fullscreenAllowed;
    }

    /**
     * @return The ad player view container.
     */
    protected ViewGroup getAdView() {
        return adView;
    }


    // ---------------------------------------------------------------
    // SEEK / USER INTERACTION
    // ---------------------------------------------------------------

    /**
     * Adds onSeekBarChangeListener to the seek bar if the scene type is content.
     *
     * @param scenePlayer The scene player.
     * @param scene       Scene whose type is checked.
     */
    public void setContentUserInteractions(final BaseScenePlayer scenePlayer, final Scene scene) {
        if (scene.type == Scene.Type.CONTENT) {
            VastLogger.logPoll("setContentUserInteractions");
            seekBar = (SeekBar)playerView.findViewById(R.id.vtn_seek_bar);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The fromUser flag filters out the setProgress calls made by
                    // updateProgressView, so only drags by the user seek. A seek is issued for
                    // every change during a drag, not just when the drag ends.
                    if (fromUser && scene.type == Scene.Type.CONTENT) {
                        VastLogger.logPoll("onProgressChanged: " + progress);
                        scenePlayer.seekTo(progress);
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
    }


    // ---------------------------------------------------------------
    // ERROR DISPLAY / RETRY
    // ---------------------------------------------------------------

    /**
     * Updates the visibility of bars around the player based on the error state.
     */
    protected synchronized void updateErrorState() {
        // While an error shows, the holders in both views become INVISIBLE, so their layout space
        // is kept.
        playerView.findViewById(R.id.vtn_hide_on_error_holder).setVisibility(errorShowing ? View.INVISIBLE : View.VISIBLE);
        adView.findViewById(R.id.vtn_hide_on_error_holder).setVisibility(!errorShowing ? View.VISIBLE : View.INVISIBLE);
        setLoaderVisible(false);
        setLogoVisible(false);
    }

    /**
     * Clears the error from message; text and runnables.
     */
    protected synchronized void clearError() {
        errorShowing = false;
        updateErrorState();
        adView.findViewById(R.id.vtn_error_bar).setVisibility(View.INVISIBLE);
        labelView = (TextView)adView.findViewById(R.id.vtn_error_message);
        labelView.setText("");
        // Removing the listener stops taps from reaching the PlayerError of a cleared error.
        // Clearing the handler stops the backoff chain.
        labelView.setOnTouchListener(null);
        handler.removeCallbacksAndMessages(null);
    }


    // ---------------------------------------------------------------
    // LIFECYCLE / CLEANUP
    // ---------------------------------------------------------------

    /**
     * Cancel all running callbacks.
     */
    public void cancelPendingCallbacks() {
        // This also stops an error backoff chain, but errorShowing is left unchanged.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Hides the play, pause and ad controls and resets the progress bars to 0.
     */
    public void resetProgressViews() {
        playerView.findViewById(R.id.vtn_btn_play).setVisibility(View.GONE);
        playerView.findViewById(R.id.vtn_btn_pause).setVisibility(View.GONE);
        setAdControlsVisible(false, false);
        adProgressBar = (ProgressBar)adView.findViewById(R.id.vtn_ad_progress_bar);
        adProgressBar.setProgress(0);
        // A max of 100 here differs from the 0 max used for an ad scene with no current ad.
        adProgressBar.setMax(100);
        adProgressBar.setSecondaryProgress(0);
        seekBar = (SeekBar)playerView.findViewById(R.id.vtn_seek_bar);
        seekBar.setMax(100);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
    }


}
