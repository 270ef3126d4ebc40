package com.jalnelin.request;

import android.content.Context;

import com.jalnelin.app.cache.AppConfigCache;

/**
 * The videos of a show, or those matching a keyword, from a start position; the reply's
 * "response" array holds the videos.
 */
public abstract class ShowVideosRequest extends ConfigFormRequest {

    public ShowVideosRequest(Context context) {
        super(context);
    }

    /**
     * Values are sent as form strings. Calling a setter again keeps only the last value. Each
     * returns this for chaining.
     */
    public ShowVideosRequest setStartPosition(int startPosition) {
        params.put("start_position", String.valueOf(startPosition));
        return this;
    }

    public ShowVideosRequest setNoOfVideos(int noOfVideos) {
        params.put("no_of_videos", String.valueOf(noOfVideos));
        return this;
    }

    /**
     * show_id and keyword are independent, so either, both or neither may be sent.
     */
    public ShowVideosRequest setShowId(String showId) {
        params.put("show_id", showId);
        return this;
    }

    public ShowVideosRequest setKeyword(String keyword) {
        params.put("keyword", keyword);
        return this;
    }

    @Override
    protected String getUrl() {
        return AppConfigCache.getShowVideosUrl();
    }
}
