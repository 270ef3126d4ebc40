/*
 * Sends every playback call to one of three backends, checked in a fixed order: an ad controller,
 * an engine adapter for HLS or live sources, then the plain VideoView. load picks the backend for
 * each source and makes one of the two view pairs visible. It also stops the VideoView when the
 * engine wins and gives the stored listeners to the chosen backend. The adapter of the last URL
 * played through the engine is kept and reused when that URL loads again.
 */
package com.jalnelin.player.core;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.VideoView;

import com.jalnelin.core.VastLogger;
import com.jalnelin.player.controls.AdInteractionListener;

import java.util.HashMap;
import java.util.Map;

public class JalnelinPlayer implements PlayerControl {


    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnPreparedListener preparedListener;

    private String sourceUrl;
    private ExoVideoPlayer exoPlayer;
    /**
     * The last attached engine. It is kept across loads so that a later load of the same URL
     * reuses it instead of building a new one.
     */
    private ExoVideoPlayer lastExoPlayer;
    private com.jalnelin.ads.player.AdController adAdapter;
    private AdInteractionListener listener;
    /**
     * Millis per unit time
     */
    private static final int MILLIS_PER_UNIT = 1000;
    private final VideoView videoView;
    private final View videoContainer;
    /**
     * True only for live sources judged HLS. It blocks seeking on the VideoView and makes
     * getDuration report the current position on that path.
     */
    private boolean streaming = false;
    /**
     * True when the URL ends in .m3u8, live or not, and set only when media info is given.
     * Together with streaming it selects the engine.
     */
    private boolean hlsPlaylist = false;
    private final VideoView exoVideoView;
    private final View exoContainer;


    public JalnelinPlayer(View videoViewContainer, VideoView videoView, View exoViewContainer, VideoView exoVideoView) {
        this.videoContainer = videoViewContainer;
        this.videoView = videoView;
        this.exoContainer =exoViewContainer;
        this.exoVideoView = exoVideoView;
    }

    @Override
    public void play() {
        if (adAdapter != null) {
            adAdapter.play();
        }
        else if (exoPlayer != null) {
            exoPlayer.start();
            // start runs first, then the volume goes back to full; setPlayInBackground(false) only
            // changes volume and does not restart.
            exoPlayer.setPlayInBackground(false);
        }
        else
            videoView.start();
    }

    @Override
    public void seekTo(int unit) {
        VastLogger.logDebug("seekTo: " + unit);

        if(adAdapter!=null)
        {
            adAdapter.setVolume(unit);
        }
        else if (exoPlayer != null) {
            exoPlayer.seekTo(unit);
        } else if (!streaming && videoView.canSeekForward()) {
            videoView.seekTo(unit * MILLIS_PER_UNIT);
        }
    }

    @Override
    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener callback) {
        this.completionListener = callback;
    }

    @Override
    public void setOnErrorListener(final MediaPlayer.OnErrorListener callback) {

        this.errorListener = callback;
    }

    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener callback) {
        // The wrapper is stored even when callback is null, so every backend gets a listener that
        // invalidates and re-lays out the VideoView before it forwards.
        this.preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                videoView.invalidate();
                videoView.requestLayout();

                if (callback != null)
                    callback.onPrepared(mp);

            }
        };

    }

    @Override
    public void setListener(AdInteractionListener aListener) {
        this.listener = aListener;
    }

    @Override
    public void load(String source, MediaInfo mediaInfo) {
        this.sourceUrl = source;
        // Both flags are cleared on each load so a previous source's type never carries over.
        // Without media info they stay false and the VideoView is used.
        this.hlsPlaylist = false;
        this.streaming = false;

        // A previous ad controller is detached from the listeners and released first. adAdapter
        // stays null unless this load builds a new one.
        if (adAdapter != null) {
            adAdapter.setOnCompletionListener(null);
            adAdapter.setOnErrorListener(null);
            adAdapter.setOnPreparedListener(null);
            adAdapter.release();

        }
        adAdapter = null;

        if (mediaInfo != null) {
            // For example, a live source "a/b.M3U8" sets both flags, and a non-live ".m3u8" sets
            // only hlsPlaylist. A live source with an HLS mime type sets streaming whatever its
            // URL.
            if (((sourceUrl != null) && sourceUrl.toLowerCase().endsWith(".m3u8") && mediaInfo.isLive())
                    || mediaInfo.isLive() && (mediaInfo.isHls()))
                streaming = true;

            if ((sourceUrl != null) && sourceUrl.toLowerCase().endsWith(".m3u8"))
                hlsPlaylist = true;
        }

        // falls back to the plain VideoView when ExoPlayer cannot be attached
        boolean usingExo = false;
        // The engine path also needs API level 16 or later; below that, HLS sources go to the
        // VideoView.
        if((streaming || hlsPlaylist) && Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN) {
            videoContainer.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.INVISIBLE);
            exoContainer.setVisibility(View.VISIBLE);
            exoVideoView.setVisibility(View.VISIBLE);
            videoView.pause();
            if(videoView.canPause()){
                videoView.stopPlayback();
                videoView.suspend();
            }
            // A previous engine of another url is released before it is replaced.
            if (lastExoPlayer != null && (sourceUrl == null || !sourceUrl.equals(lastExoPlayer.getUrl()))) {
                lastExoPlayer.release();
                lastExoPlayer = null;
            }
            exoPlayer = (sourceUrl!=null && lastExoPlayer!=null && sourceUrl.equals(lastExoPlayer.getUrl()))? lastExoPlayer : new ExoVideoPlayer(exoVideoView, sourceUrl);
            // isAttached is false when the engine could not be built. usingExo then stays false
            // and the VideoView branch below runs.
            if (exoPlayer.isAttached()) {
                lastExoPlayer = exoPlayer;
                exoPlayer.setOnCompletionListener(completionListener);
                // Streaming sources get no error listener, so engine failures are not reported
                // outward. The engine still schedules its own reconnects after player errors.
                exoPlayer.setOnErrorListener((streaming)? null : errorListener);
                exoPlayer.setOnPreparedListener(preparedListener);
                // Muting stops and restarts the engine with a fresh player that fetches the
                // manifest. The pause that follows leaves it silent and paused until play().
                exoPlayer.setPlayInBackground(true);
                exoPlayer.pause();
                usingExo=true;
            }
        }

        if(!usingExo)
        {
            videoContainer.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);
            exoContainer.setVisibility(View.INVISIBLE);
            exoVideoView.setVisibility(View.INVISIBLE);
            // A previous engine is muted and restarted rather than released. If it was attached,
            // lastExoPlayer still refers to it.
            if (exoPlayer != null) {
                exoPlayer.setPlayInBackground(true);
            }
            exoPlayer=null;

            if(videoView.canPause()){
                videoView.stopPlayback();
                videoView.suspend();
            }

            // For an IMA ad the VideoView's own listeners are cleared and the stored callbacks go
            // to the ad controller. The controller also gets the interaction listener and the
            // source as its ad tag URL.
            if (mediaInfo != null && mediaInfo.isGoogleIma()) {
                VastLogger.logVerbose("Load google Ima Ad: " + source);
                videoView.setOnCompletionListener(null);
                videoView.setOnErrorListener(null);
                videoView.setOnPreparedListener(null);

                adAdapter = new com.jalnelin.ads.player.AdController(videoView.getContext(), videoView,  mediaInfo.getContainer());

                adAdapter.setOnCompletionListener(this.completionListener);
                adAdapter.setOnErrorListener(this.errorListener);
                adAdapter.setOnPreparedListener(this.preparedListener);
                adAdapter.setPlaybackListener(this.listener);
                adAdapter.setAdTagUrl(source);
            } else {
                VastLogger.logVerbose("Load video: " + source);
                // From Lollipop on, the source is opened with a fixed app header. Older versions
                // call setVideoPath, which sends no extra headers.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-JALNELIN-APP", "v3.0");
                    videoView.setVideoURI(Uri.parse(sourceUrl), headers);
                } else {
                    videoView.setVideoPath(sourceUrl);
                }

                videoView.setOnCompletionListener(this.completionListener);
                videoView.setOnErrorListener(this.errorListener);
                videoView.setOnPreparedListener(this.preparedListener);
            }
        }
    }

    @Override
    public void pause() {
        if (adAdapter != null) {
            adAdapter.pause();
        } else if (exoPlayer != null) {
            exoPlayer.pause();
        } else
            videoView.pause();
    }

    @Override
    public void stop() {
        // An active ad only stops the ad controller and returns, leaving the engines and the
        // VideoView untouched.
        if (adAdapter != null) {
            adAdapter.stop();
            return;
        }
        if (exoPlayer != null)
            exoPlayer.stop();
        // After a load that used the VideoView, exoPlayer is null while lastExoPlayer may still
        // hold an engine, so that engine is stopped here too.
        if (lastExoPlayer != null)
            lastExoPlayer.stop();
        
        videoView.suspend();

    }

    @Override
    public int getDuration() {
        if (adAdapter != null) {
            return adAdapter.getDuration();
        } else if (exoPlayer != null) {
            return exoPlayer.getDuration();
        } else if (streaming) {
            return getCurrentPosition();
        } else
            return videoView.getDuration() / MILLIS_PER_UNIT;
    }

    @Override
    public boolean isPlaying() {
        if (adAdapter != null) {
            return adAdapter.isPlaying();
        } else if (exoPlayer != null) {
            return exoPlayer.isPlaying();
        } else
            return videoView.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        if (adAdapter != null) {
            return adAdapter.getCurrentPosition();
        } else if (exoPlayer != null) {
            return exoPlayer.getCurrentPosition();
        } else
            return videoView.getCurrentPosition() / MILLIS_PER_UNIT;
    }

    @Override
    public int getBufferPercentage() {
        if (adAdapter != null) {
            // Returns buffered seconds rather than a percent. A 40 percent buffer of a 120 second
            // source gives 40 * 120 / 100 = 48; the engine path returns its live edge instead.
            return adAdapter.getBufferPercentage() * getDuration() / 100;
        } else if (exoPlayer != null) {
            return exoPlayer.getLiveEdge();
        } else
            return videoView.getBufferPercentage() * getDuration() / 100;
    }

    @Override
    public String getUrl() {
        return sourceUrl;
    }

    @Override
    public boolean isStreaming() {
        return this.streaming;
    }

    @Override
    public void reset() {
        // Releases the ad controller and the current engine, or the last engine when no current
        // one is set. The URL and flags are kept.
        if (adAdapter != null) {
            adAdapter.release();
            adAdapter = null;
        }
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer=null;
        }
        else if(lastExoPlayer!=null){
            lastExoPlayer.release();
            lastExoPlayer=null;
        }
    }
}
