/*
 * Builds a player shell on RelativeLayout: every constructor creates one VtnPlayer, inflates
 * vtn_player_root as children of this view and passes the application context to
 * VastUtils.installCookieManager. A subclass must then call configure. It finds the regular and
 * live holder and video views in the inflated layout, wraps them in a JalnelinPlayer for the
 * controller, and builds a PlayerControlsOverlay from the caller's UI and info views or from
 * inflated fallback wrappers. The playback methods and onDetachedFromWindow all act through the
 * one shared controller.
 */
package com.jalnelin.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.jalnelin.core.VastUtils;
import com.jalnelin.player.EventTracker;
import com.jalnelin.player.R;
import com.jalnelin.player.VtnVideoInfoView;
import com.jalnelin.player.VtnVideoUiView;
import com.jalnelin.player.controls.PlayerControlsOverlay;
import com.jalnelin.player.controls.VtnPlayer;
import com.jalnelin.player.core.JalnelinPlayer;

/**
 * Base player view that inflates the player root and owns one VtnPlayer. Subclasses call configure
 * to supply the app key, the video views and the optional custom controls.
 */
public abstract class VtnBasePlayerView extends RelativeLayout {
    /**
     * Created in initialize, so it is non-null in every method; configure later gives it its app
     * key, state tracker, player and controls overlay.
     */
    protected VtnPlayer playerController;
    protected String appKey;

    public VtnBasePlayerView(Context context) {
        super(context);
        initialize(context);
    }

    public VtnBasePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public VtnBasePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    @TargetApi(21)
    public VtnBasePlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    private void initialize(Context context) {
        playerController = new VtnPlayer(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout's views become children of this view, which is why
        // configure can look them up with this.findViewById.
        inflater.inflate(R.layout.vtn_player_root, this, true);
        VastUtils.installCookieManager(context.getApplicationContext());
    }
    /**
     * Supplies the state tracker that configure hands to the controller; as written it yields
     * null.
     */
    private EventTracker getPlayerListener() {
        return null;
    }

    public void stopPlayback() {
        // The play request is cleared before the controller is stopped.
        playerController.setPlayRequested(false);
        playerController.stop();
    }

    protected void configure(String appKey, VtnVideoUiView uiView, VtnVideoInfoView videoInfo) {
        this.appKey = appKey;
        playerController.setAppKey(appKey);
        // These ids must exist in vtn_player_root; a missing VideoView id gives null, and a view
        // of another type makes the cast throw ClassCastException.
        View playerViewRoot = this.findViewById(R.id.vtn_player_hld);
        VideoView videoView = (VideoView) this.findViewById(R.id.vtn_player);

        View playerViewRootLive = this.findViewById(R.id.vtn_live_player_hld);
        VideoView videoViewLive = (VideoView) this.findViewById(R.id.vtn_live_player);

        JalnelinPlayer player = new JalnelinPlayer(playerViewRoot, videoView,playerViewRootLive,videoViewLive);

        // The state tracker is set on the controller before the new player.
        playerController.setPlayerStateTracker(getPlayerListener());
        playerController.setPlayer(player);

        ViewGroup uiFallbackView = (ViewGroup) this.findViewById(R.id.vtn_player_fallback_ui_container);
        // Both fallback containers are emptied first, so calling configure again does not stack a
        // second inflated wrapper next to the first.
        uiFallbackView.removeAllViews();
        ViewGroup videoInfoFallbackView = (ViewGroup)this.findViewById(R.id.vtn_player_fallback_info_container);
        videoInfoFallbackView.removeAllViews();

        boolean useInternalUi = false;
        boolean useInternalInfoUi = false;

        // A null uiView selects the built-in controls: the UI wrapper is inflated into the
        // fallback container and shown; otherwise the container is hidden and left empty.
        if (uiView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.vtn_videoui_wrapper_view, uiFallbackView, true);
            uiFallbackView.setVisibility(View.VISIBLE);
            useInternalUi = true;
        } else {
            uiFallbackView.setVisibility(View.GONE);
        }

        // Same choice for the info area: null inflates and shows the info wrapper, otherwise its
        // container is hidden.
        if (videoInfo == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.vtn_videoinfo_wrapper_view, videoInfoFallbackView, true);
            videoInfoFallbackView.setVisibility(View.VISIBLE);
            useInternalInfoUi = true;
        } else {
            videoInfoFallbackView.setVisibility(View.GONE);
        }

        // Each slot gets either the fallback container or the caller's view; only the UI flag is
        // passed on. For example, configure(key, null, myInfo) passes uiFallbackView, this, true
        // and myInfo.
        PlayerControlsOverlay controlsOverlay = new PlayerControlsOverlay(useInternalUi ? uiFallbackView : uiView,
                this, useInternalUi, useInternalInfoUi ? videoInfoFallbackView:videoInfo);

                playerController.setControlsOverlay(controlsOverlay);


    }

    /**
     * Relies on configure having run, since that is where the app key, player and overlay are set.
     */
    public void startPlayback() {
        // The resume request is set before start is called.
        playerController.setResumeRequested(true);
        playerController.start();
    }

    public void releasePlayer() {
        // release is also called from onDetachedFromWindow, so a view released here and later
        // detached calls it twice.
        playerController.release();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        playerController.release();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
