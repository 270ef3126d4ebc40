package com.jalnelin.request;

import android.content.Context;

import com.jalnelin.app.cache.AppConfigCache;

/**
 * The details of one video by its key; the reply's "response" holds them as "video_details".
 */
public abstract class VideoDetailRequest extends ConfigFormRequest {

    public VideoDetailRequest(Context context) {
        super(context);
    }

    /**
     * Without this call no video_key is sent. Returns this, so it can be chained before load.
     */
    public VideoDetailRequest setVideoKey(String videoKey) {
        params.put("video_key", videoKey);
        return this;
    }

    @Override
    protected String getUrl() {
        return AppConfigCache.getVideoDetailUrl();
    }
}
