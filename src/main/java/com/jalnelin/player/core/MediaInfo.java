/*
 * Holds what JalnelinPlayer needs to pick a backend, filled from either an ad configuration or a
 * playlist entry. The predicates read only the stored strings and config.
 */
package com.jalnelin.player.core;

import android.view.ViewGroup;

import com.jalnelin.vast.parser.MediaFile;
import com.jalnelin.player.playlist.Playlist;

public class MediaInfo  {


    protected String url;
    protected String mimeType;
    protected String streamType;
    protected String format;
    private String adProvider;
    private com.jalnelin.ads.request.VastAd adConfig;
    private Playlist spec;
    private ViewGroup container;



    /**
     * config must not be null, since its media file is read at once. url and stream type stay null
     * here, so isLive and isHls are false for ads.
     */
    public MediaInfo(com.jalnelin.ads.request.VastAd config) {
        this.adConfig = config;
        MediaFile mediaFile = adConfig.getMediaFile();
        if (mediaFile != null) {
            this.mimeType = mediaFile.getType();
            this.adProvider = mediaFile.getApiFramework();
        }

    }

    /**
     * The url comes from getTitle, the mime type from getMimeType, the stream type from
     * getDeliveryType and the format from getStreamType.
     */
    public MediaInfo(Playlist spec) {
        this.spec = spec;
        this.url = spec.getTitle();
        this.mimeType =
                spec.getMimeType();
        this.streamType = spec.getDeliveryType();
        this.format = spec.getStreamType();
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public boolean isLive() {
        // Matches "live" in any letter case; a null stream type gives false.
        return (streamType != null && streamType.toLowerCase().equalsIgnoreCase("live"));
    }

    public boolean isHls() {
        // Requires a live source and one of the two standard HLS mime types, compared without
        // regard to case.
        return isLive() && (mimeType != null && (("application/x-mpegURL".equalsIgnoreCase(mimeType) || ("application/vnd.apple.mpegURL".equalsIgnoreCase(mimeType)))));
    }

    public boolean isGoogleIma() {
        // Only instances built from an ad config can match, and both the mime type and the media
        // file's API framework must agree.
        return ((adConfig != null) && ("application/vnd.jalnelin-googleima".equalsIgnoreCase(mimeType) && ("GoogleIMA".equalsIgnoreCase(adProvider))));
    }

    /**
     * An ad with a skip offset may be skipped.
     */
    public boolean isSkippable() {
        return adConfig != null && adConfig.getSkipOffset() > 0;
    }

    public ViewGroup getContainer() {
        return container;
    }
}
