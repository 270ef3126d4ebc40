/*
 * Public, final player view that adds no state of its own, where each method either calls the base
 * view or forwards to the playerController it inherits. play configures the base view with the app
 * key and the two views, then gives the tracker to the controller. loadUrl, the fullscreen
 * changes, and the fullscreen and UI listeners are passed straight to the controller.
 */
package com.jalnelin.player;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnelin.common.FullscreenListener;
import com.jalnelin.common.UiController;
import com.jalnelin.player.view.VtnBasePlayerView;

public final class VtnVideoPlayer extends VtnBasePlayerView {

    public VtnVideoPlayer(Context context) {
        super(context);
    }

    public VtnVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VtnVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VtnVideoPlayer(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Like startPlayback and releasePlayer below, this override only calls the base class, so its
     * behaviour is the base view's.
     */
    @Override
    public void stopPlayback() {
        super.stopPlayback();
    }

    public void loadUrl(String url) {
        playerController.loadUrl(url);
    }

    /**
     * Configures the base view with the app key and both views first. Only then is the state
     * tracker handed to the controller.
     */
    public void play(String appKey, VtnVideoUiView videoUiView, VtnVideoInfoView videoInfoView, EventTracker playerStateTracker) {
        super.configure(appKey, videoUiView, videoInfoView);
        playerController.setPlayerStateTracker(playerStateTracker);
    }

    @Override
    public void startPlayback() {
        super.startPlayback();
    }

    @Override
    public void releasePlayer() {
        super.releasePlayer();
    }

    /**
     * Both fullscreen methods pass true, and the controller decides what that flag does.
     */
    public void enterFullscreen() {
        playerController.enterFullscreen(true);
    }

    public void exitFullscreen() {
        playerController.exitFullscreen(true);
    }

    public void setFullscreenListener(FullscreenListener fullscreenListener) {
        playerController.setFullscreenListener(fullscreenListener);
    }	
	
    public void setUiController(UiController uiController) {
	   playerController.setUiController(uiController);
    }

}
