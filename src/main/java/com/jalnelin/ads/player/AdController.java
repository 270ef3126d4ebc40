/*
 * Lets callers drive ad playback on a VideoView through a MediaPlayer-style API by delegating to
 * an IMA-backed handler. The constructor builds the handler. If the IMA classes cannot be loaded,
 * the handler stays null and every later method falls back to doing nothing or returning zero or
 * false, while play reports the failure through the stored error listener. setAdTagUrl and
 * setOnErrorListener need to be called before the first play, because the ads request (or the
 * fallback error) happens only once.
 */
package com.jalnelin.ads.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.jalnelin.core.VastLogger;
import com.jalnelin.player.controls.AdInteractionListener;

public class AdController {

    private final Context context;

    /**
     * Null when the IMA SDK could not be loaded; every method checks it before delegating.
     */
    private ImaAdsHandler handler;

    /**
     * Kept here as well as passed to the handler, so that play can still report failure when there
     * is no handler.
     */
    private MediaPlayer.OnErrorListener errorListener;
    private String adTagUrl;
    /**
     * Set on the first play so the ads request, or the fallback error, happens only once.
     */
    private boolean adRequested = false;

    public AdController(Context ctx, VideoView videoView, ViewGroup adDisplayContainer) {
        VastLogger.logVerbose("adDisplayContainer: " + adDisplayContainer);
        context = ctx;
        VideoViewPlayer wrapper = new VideoViewPlayer(videoView);
        try {
            // Creating the handler links against the IMA classes; if they are absent, the
            // NoClassDefFoundError or ClassCastException is caught and handler stays null.
            handler = new ImaAdsHandler(ctx, wrapper, adDisplayContainer);
        }  catch (NoClassDefFoundError | ClassCastException e) {
            VastLogger.logTrace("GOOGLE IMA NOT AVAILABLE");
        }
    }

    private void requestAds() {
        if( adRequested ) return;
        adRequested = true;
        if(handler!=null) {
            handler.requestAds(adTagUrl);
        }
        // Without a handler the error listener gets onError(null, 0, 0), so the caller learns that
        // ads cannot play; a listener set after the first play never hears of it.
        if(handler==null && errorListener!=null) {
            errorListener.onError(null, 0, 0);
        }
    }

    public void play() {
        // The first call requests ads with the current adTagUrl; later calls only resume the ads
        // manager, which has no effect until the manager has loaded.
        requestAds();
        if(handler!=null) {
            handler.resume();
        }
    }

    public void setVolume(int volume) {
        // Volume changes are ignored
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        if(handler!=null) {
            handler.setOnCompletionListener(completionListener);
        }
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
        if(handler!=null) {
            handler.setOnErrorListener(errorListener);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        if(handler!=null) {
            handler.setOnPreparedListener(preparedListener);
        }
    }

    public void setPlaybackListener(AdInteractionListener playbackListener) {
        if(handler!=null) {
            handler.setPlaybackListener(playbackListener);
        }
    }

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    public void pause() {
        if(handler!=null) {
            handler.pause();
        }
    }

    /**
     * Stopping is the same as releasing: the ads manager is destroyed and the video view is
     * stopped and suspended.
     */
    public void stop() {
        release();
    }

    /**
     * Whole seconds from the handler, or 0 without one.
     */
    public int getDuration() {
        if(handler!=null) {
            return handler.getDuration();
        }
        return 0;
    }

    public boolean isPlaying() {
        if(handler!=null) {
            return handler.isPlaying();
        }
        return false;
    }

    public int getCurrentPosition() {
        if(handler!=null) {
           return handler.getCurrentPosition();
        }
        return 0;
    }

    public int getBufferPercentage() {
        if(handler!=null) {
            return handler.getBufferPercentage();
        }
        return 0;
    }

    public void release() {
        if(handler!=null) {
            handler.release();
        }
    }

}
