/*
 * Connects the Google IMA SDK to a VideoView-backed player. The constructor creates an AdsLoader,
 * registers this object on it, and builds a VideoAdPlayer adapter and a content progress provider
 * over the same player. requestAds sends an AdsRequest; onAdsManagerLoaded keeps the returned
 * manager and initialises it; the LOADED event then starts playback. Completion, failure and skip
 * share a finished flag, so once one of them has run the others return early. Each of them
 * destroys the manager and releases the player before notifying the listeners stored by
 * AdController.
 */
package com.jalnelin.ads.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.jalnelin.core.VastLogger;
import com.jalnelin.player.controls.AdInteractionListener;

/**
 * Registered as error, event and loaded listener, so both the loader and the manager call back
 * into this one object.
 */
class ImaAdsHandler implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener, AdsLoader.AdsLoadedListener {

    private final Context context;
    private VideoViewPlayer player;
    private ViewGroup adContainer;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnPreparedListener preparedListener;

    private ImaSdkFactory sdkFactory;
    private AdsLoader adsLoader;
    private AdDisplayContainer displayContainer;
    private AdsManager adsManager;
    private AdInteractionListener playbackListener;
    private ContentProgressProvider contentProgressProvider;
    private VideoAdPlayer videoAdPlayer;

    /**
     * Set by the first of skip, completion or failure to get past its guards; the others then
     * return early, so listeners are notified once per session.
     */
    private boolean finished = false;

    public ImaAdsHandler(Context ctx, VideoViewPlayer player, ViewGroup adContainer) {
        context = ctx;
        this.player = player;
        this.adContainer = adContainer;
        setupAdsLoader();
    }

    private void setupAdsLoader() {
        sdkFactory = ImaSdkFactory.getInstance();
        // Create an AdsLoader.
        adsLoader = sdkFactory.createAdsLoader(context);
        // Add listeners for when ads are loaded and for errors.
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(this);
        setupPlayers();
    }

    private void setupPlayers() {
        // The SDK drives this adapter: loadAd sets the VideoView path, playAd and resumeAd start
        // the view, stopAd stops it and pauseAd pauses it.
        videoAdPlayer = new VideoAdPlayer() {
            @Override
            public void playAd() {
                player.start();
            }

            @Override
            public void loadAd(String url) {
                player.setVideoPath(url);
            }

            @Override
            public void stopAd() {
                player.stopPlayback();
            }

            @Override
            public void pauseAd() {
                player.pause();
            }

            @Override
            public void resumeAd() {
                // Resuming restarts the view through playAd, which continues from the paused
                // position.
                playAd();
            }

            @Override
            public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {

            }

            @Override
            public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {

            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                // VideoView reports a duration of -1 before it is prepared, so any non-positive
                // value yields VIDEO_TIME_NOT_READY instead of a meaningless position/duration
                // pair.
                if (player.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                } else {
                    return new VideoProgressUpdate(player.getCurrentPosition(),
                            player.getDuration());
                }
            }
        };

        // Set up content progress provider.
        contentProgressProvider = new ContentProgressProvider() {
            // Reads the same player as the ad progress, so the SDK sees the ad video's position as
            // the content progress.
            @Override
            public VideoProgressUpdate getContentProgress() {
                // Return content progress.
                if (player.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                } else {
                    return new VideoProgressUpdate(player.getCurrentPosition(),
                            player.getDuration());
                }
            }
        };

        videoAdPlayer.addCallback(new VideoAdPlayer.VideoAdPlayerCallback() {
            @Override
            public void onEnded() {
                VastLogger.logInfoTagged("ImaExample", "mVideoAdPlayer: onEnded");
            }

            @Override
            public void onPlay() {
                VastLogger.logInfoTagged("ImaExample", "mVideoAdPlayer: onPlay");
            }

            @Override
            public void onPause() {
                VastLogger.logInfoTagged("ImaExample", "mVideoAdPlayer: onPause");
            }

            @Override
            public void onResume() {
                VastLogger.logInfoTagged("ImaExample", "mVideoAdPlayer: onResume");
            }

            @Override
            public void onError() {
                VastLogger.logInfoTagged("ImaExample", "mVideoAdPlayer: onError");
                onAdFailed();
            }

            @Override
            public void onVolumeChanged(int i) {

            }

        });
    }

    /**
     * Acts only when a playback listener is set; otherwise finished stays false, and a later
     * completion or failure can still end the session.
     */
    private void skip() {
        if(playbackListener==null) return;
        if(finished) return;
        finished = true;
        playbackListener.onAdSkipped();
        // release destroys the manager and stops the view; the completion listener is not called
        // on this path.
        release();
    }

    /**
     * Reached from the view's completion callback or from ALL_ADS_COMPLETED. Tears down the
     * manager and view if they are still present, then reports completion with a null MediaPlayer.
     */
    private void onAdsCompleted() {
        if(finished) return;
        finished = true;
        if (adsManager != null) {
            adsManager.destroy();
            if (player != null) {
                player.release();
            }
            adsManager = null;
        }
        if (completionListener != null) {
            completionListener.onCompletion(null);
        }
    }

    /**
     * Same teardown as completion, but reports onError(null, 0, 0). Reached from IMA ad errors,
     * from the adapter's error callback and from the view's own errors.
     */
    private void onAdFailed() {
        if(finished) return;
        finished = true;
        if (adsManager != null) {
            adsManager.destroy();
            if (player != null) {
                player.release();
            }
            adsManager = null;
        }
        if (errorListener != null) {
            errorListener.onError(null, 0, 0);
        }
    }

    /**
     * Can fire twice in one session: once when the view prepares and once on the LOADED event.
     */
    private void notifyPrepared() {
        if (preparedListener != null) {
            preparedListener.onPrepared(null);
        }
    }

    public int getDuration() {
        // VideoView gives milliseconds, and integer division truncates to seconds, so for example
        // 15500 becomes 15.
        return (player != null) ? (int) (player.getDuration() / 1000) : 0;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
        if (player != null) {
            // The caller's listener is not installed on the view directly; the wrapper routes
            // through onAdsCompleted so the finished flag and teardown run first.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    onAdsCompleted();
                }
            });
        }
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
        if (player != null) {
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    onAdFailed();
                    // Returning true marks the error as handled, so VideoView does not take its
                    // default error action.
                    return true;
                }
            });
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
        if (player != null) {
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    notifyPrepared();
                }
            });
        }
    }

    public void setPlaybackListener(AdInteractionListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    /**
     * Called at most once per AdController. The display container pairs the adapter with the view
     * group, and the result arrives later in onAdsManagerLoaded or onAdError.
     */
    protected void requestAds(String adTagUrl) {
        // Create an AdDisplayContainer and the ads request.
        displayContainer = sdkFactory.createAdDisplayContainer();
        displayContainer.setPlayer(videoAdPlayer);
        displayContainer.setAdContainer(adContainer);
        AdsRequest request = sdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(displayContainer);
        request.setContentProgressProvider(contentProgressProvider);
        // Request the ad. After the ad is loaded, onAdsManagerLoaded() will be called.
        adsLoader.requestAds(request);
    }

    public int getCurrentPosition() {
        // Milliseconds truncated to seconds, as in getDuration.
        return (player != null) ? (int) (player.getCurrentPosition() / 1000) : 0;
    }

    /**
     * Does not set finished and calls no listener. Once the manager has been cleared, further
     * calls do nothing.
     */
    public void release() {
        if (adsManager != null) {
            adsManager.destroy();
            if (player != null) {
                player.release();
            }
            adsManager = null;
        }
    }

    public void resume() {
        // Before onAdsManagerLoaded has run there is no manager, so resume and pause are ignored.
        if (adsManager != null) {
            adsManager.resume();
        }
    }

    public void pause() {
        if (adsManager != null) {
            adsManager.pause();
        }
    }

    public boolean isPlaying() {
        return (player != null) && player.isPlaying();
    }

    public int getBufferPercentage() {
        return (player != null) ? player.getBufferPercentage() : 0;
    }

    // AdErrorEvent.AdErrorListener implementation
    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        VastLogger.logErrorTagged("ImaExample", "Ad Error: " + adErrorEvent.getError().getMessage());

        VastLogger.logErrorTagged("ImaExample", "Ad getErrorCode: " + adErrorEvent.getError().getErrorCode());
        VastLogger.logErrorTagged("ImaExample", "Ad getErrorType: " + adErrorEvent.getError().getErrorType());
        // Any loader or manager error ends the session through onAdFailed.
        onAdFailed();
    }

    // AdEvent.AdEventListener implementation
    @Override
    public void onAdEvent(AdEvent adEvent) {
        AdEvent.AdEventType eventType = adEvent.getType();
        VastLogger.logInfoTagged("ImaExample", "Event: " + adEvent.getType());

        // Handle each ad event
        switch (eventType)
        {
            // LOADED comes from the manager, which is already stored because this listener is
            // registered on it in onAdsManagerLoaded.
            case LOADED:
                // Start the ad playback when it's ready
                adsManager.start();
                notifyPrepared();
                break;
            case ALL_ADS_COMPLETED:
                // Do any cleanup here
                if (adsManager != null)
                {
                    // Tearing down here first means onAdsCompleted finds no manager and only marks
                    // the session finished and calls the completion listener. If the manager is
                    // already null, the event is ignored.
                    adsManager.destroy();
                    if (player != null) {
                        player.release();
                    }
                    adsManager = null;
                    onAdsCompleted();
                }
                break;
            case CONTENT_PAUSE_REQUESTED:
                break;
            case CONTENT_RESUME_REQUESTED:
                break;
            case TAPPED:
                if(playbackListener!=null) {
                    playbackListener.showUiLayoutAndAutoHide();
                }
                break;
            case CLICKED:
                if(playbackListener!=null) {
                    playbackListener.onAdClicked();
                }
                break;
            case SKIPPED:
                // The SDK's skip ends the session through skip, which also releases the manager
                // and view.
                skip();
                break;
        }
    }

    /**
     * Each loaded manager replaces the field. init makes the manager emit LOADED, which starts
     * playback in onAdEvent.
     */
    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        // The AdsManager is loaded and ready, grab a reference.
        adsManager = adsManagerLoadedEvent.getAdsManager();

        // Register listeners from the ads manager's perspective
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);

        // Initialize the ads manager.
        adsManager.init();
    }

}
