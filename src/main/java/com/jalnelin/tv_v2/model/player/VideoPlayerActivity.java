/*
 * Abstract full-screen player: onCreate reads the required "Movie" and optional "next_Movie"
 * extras, wires the views, starts the cast service and loads the video. Player callbacks update
 * the playing and thirdQuartileReached flags, which onKeyUp and the finish decisions then read.
 * The activity finishes with RESULT_OK either when playback completes past the third quartile with
 * no auto-play card to show, or when the next-video card's countdown ends. onPause stops playback,
 * onResume restarts it and onDestroy releases the player.
 */
package com.jalnelin.tv_v2.model.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.jalnelin.cast.CastUtil;
import com.jalnelin.common.UiController;
import com.jalnelin.app.cache.AppConfigCache;
import com.jalnelin.player.EventTracker;
import com.jalnelin.player.PlayerInfo;
import com.jalnelin.player.VtnVideoInfoView;
import com.jalnelin.player.VtnVideoPlayer;
import com.jalnelin.player.VtnVideoUiView;
import com.jalnelin.tv_v2.R;
import com.jalnelin.tv_v2.model.auth.user.AuthUser;
import com.jalnelin.tv_v2.model.catalog.CatalogItem;
import com.jalnelin.tv_v2.model.player.nextvideo.NextVideoCard;
import com.jalnelin.util.Logger;

public abstract class VideoPlayerActivity extends Activity
        implements UiController, EventTracker {

    /**
     * Must be present in the intent; onCreate dereferences it right away.
     */
    private CatalogItem movie;
    /**
     * May be null; NextVideoCard.show then just hides the card, and onVideoEvent may finish
     * instead.
     */
    private CatalogItem mNextMovie;

    /**
     * Set to this in onCreate and passed to NextVideoCard so the card can find its views in this
     * layout.
     */
    private Activity activity;
    protected VtnVideoPlayer player;
    protected VtnVideoUiView uiView;
    private View loaderHolder;

    private NextVideoCard nextOverlay;

    /**
     * Lets the back key hide the overlay first and only leave the screen when it is already
     * hidden.
     */
    private boolean controlsVisible = false;

    /**
     * Set by player events and cleared in onPause; onKeyUp reads it to choose between entering and
     * exiting fullscreen.
     */
    private boolean playing = false;
    /**
     * Once true, a later completion event may finish the activity; if the third quartile is never
     * reported, the screen stays open.
     */
    private boolean thirdQuartileReached = false;

    @Override
    public void onPlaybackCompleted(){

        Logger.logDebug("onVtnVideoPlaybackCompleted");

        // With auto-play off no card is shown; finishing is then left to onVideoEvent, whose
        // condition covers this case.
        if(!AppConfigCache.isRecommendedAutoPlay()){
            return;
        }

        // Mark the current video as shown
        if (movie != null) NextVideoCard.markShown(movie.getVideoKey());

        // The previous card is dismissed so its ticker cannot fire onCountdownFinished alongside
        // the new card.
        if (nextOverlay != null) nextOverlay.dismiss();
        nextOverlay = new NextVideoCard(activity) {
            @Override
            protected void onCountdownFinished() {
                Logger.logDebug("playNextVideo: setResult: RESULT_OK");
                // Finishing with RESULT_OK reports completion to whichever activity launched this
                // one.
                setResult(RESULT_OK);
                finish();
            }
            @Override
            protected void onClose() {
                // Closing only hides the card; the activity stays open on the finished video.
                hide();
            }
        };

        nextOverlay.show(mNextMovie);

    }

    @Override
    public void onPlayerInfo(PlayerInfo info){
        player.enterFullscreen();
        playing = true;
    }

    @Override
    public void onVideoEvent(String event){

        Logger.logDebug("onVtnVideoEvent: "+event);
        if(event != null) {
            // Matching is by substring, so "video_playback_completed" contains "complete" and
            // clears playing; "pause" is checked first, so an event containing both "pause" and
            // "start" counts as a pause.
            if (event.contains("pause") || event.contains("complete")) {
                playing = false;
                Logger.logDebug("onVtnVideoEvent: isPlaying: "+playing);
            } else if (event.contains("resume") || event.contains("start")) {
                playing = true;
                hideControls();
                Logger.logDebug("onVtnVideoEvent: isPlaying: "+playing);
            }

            // These two checks need the exact event names, unlike the substring tests above.
            if(event.equals("video_thirdQuartile")) {
                thirdQuartileReached = true;
            }

            if(event.equals("video_playback_completed")) {
                // Example: quartile reached and no next movie, so finish. With a next movie and
                // auto-play on, the card from onPlaybackCompleted finishes instead.
                if (thirdQuartileReached && (mNextMovie == null || !AppConfigCache.isRecommendedAutoPlay())) {
                    Logger.logDebug("setResult: RESULT_OK");
                    setResult(RESULT_OK);
                    finish();
                }
            }

        }
    }

    /**
     * hideControls() hides the control overlay and clears controlsVisible. showControls() below does
     * the reverse.
     */
    @Override
    public void hideControls(){
        controlsVisible = false;
        uiView.setVisibility(View.GONE);
    }

    @Override
    public void showControls(){
        controlsVisible = true;
        uiView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.vtn_video_tvpage);

        // A fresh session object is refreshed each time the player opens.
        AuthUser user = new AuthUser(this);
        user.refresh();

        movie = (CatalogItem) getIntent().getSerializableExtra("Movie");
        // toString is called on the extra directly, so a missing "Movie" extra throws here.
        Logger.logDebug("mMovie: "+movie.toString());

        mNextMovie = (CatalogItem) getIntent().getSerializableExtra("next_Movie");
        Logger.logDebug("mNextMovie: "+mNextMovie);

        loaderHolder = findViewById(R.id.vtn_loader_hld);
        player = (VtnVideoPlayer) findViewById(R.id.video_player);

        VtnVideoInfoView videoInfoView = (VtnVideoInfoView)findViewById(R.id.info_view);
        uiView = (VtnVideoUiView) findViewById(R.id.ui_view);

        // Casting: the service runs with the app key; the cast button offers this video to a device.
        CastUtil.startCastService(this, getString(R.string.jalnelin_app_key));
        findViewById(R.id.vtn_btn_cast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast prompt is offered with the current movie's key, title and card image.
                CastUtil.showCastPrompt(getFragmentManager(), movie.getVideoKey(), movie.getTitle(), movie.getCardImageUrl());
            }
        });

        // This activity handles the player's UI-controller and event-tracker callbacks, passed as
        // the last argument of play.
        player.setUiController(this);
        player.play(getString(R.string.jalnelin_app_key), uiView, videoInfoView, this);
        player.loadUrl(movie.getVideoKey());
        player.enterFullscreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) player.releasePlayer();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Logger.logDebug("onKeyUp: "+keyCode+" , "+event);

        // Unhandled keys fall through to super.onKeyUp.
        boolean handled = false;

        switch (keyCode) {

            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                showControls();
                handled = true;
                break;

            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // handled stays false when a player exists, so super.onKeyUp still receives
                // play/pause and center presses.
                if(player != null){

                    Logger.logDebug("onKeyUp: isPlaying: "+playing);
                    if(playing){
                        player.exitFullscreen();
                        showControls();
                    }else{
                        player.enterFullscreen();
                        hideControls();
                    }

                }else{
                    showControls();
                    handled = true;
                }
                break;

            case KeyEvent.KEYCODE_BACK :
            case KeyEvent.KEYCODE_ESCAPE :
                // Back is consumed only to hide visible controls; otherwise super performs the
                // default back handling.
                if(controlsVisible){
                    hideControls();
                    handled = true;
                }
                break;
            // Media play and pause are not marked handled, so super also sees them.
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (player != null) player.enterFullscreen();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (player != null) player.exitFullscreen();
                break;
            // diagonal D-pad keys
            case KeyEvent.KEYCODE_DPAD_UP_LEFT:
            case KeyEvent.KEYCODE_DPAD_DOWN_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN_RIGHT:
                showControls();
                handled = true;
                break;
            default:
                break;
        }

        // Returns true for consumed keys; otherwise it defers to the default handling.
        return handled ? true : super.onKeyUp(keyCode,event);

    }

    @Override
    protected void onPause(){
        super.onPause();
        if(player != null) player.stopPlayback();
        // Clearing playing makes the next center press enter fullscreen rather than exit it.
        playing = false;
    }

    @Override
    protected void onResume(){
        super.onResume();
        if(player != null) player.startPlayback();
    }

}
