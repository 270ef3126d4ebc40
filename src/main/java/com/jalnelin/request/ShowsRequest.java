package com.jalnelin.request;

import android.content.Context;

import com.jalnelin.app.cache.AppConfigCache;

/**
 * The shows of the catalog for the home screen; the reply's "response" array holds them, each
 * with its category_name.
 */
public abstract class ShowsRequest extends ConfigFormRequest {

    public ShowsRequest(Context context) {
        super(context);
    }

    /**
     * Posts no parameters of its own. The URL alone selects the catalog.
     */
    @Override
    protected String getUrl() {
        return AppConfigCache.getShowsUrl();
    }
}
