package com.jalnelin.vast.parser;

import java.util.ArrayList;
import java.util.List;

public class VastAdData {

    protected String adTitle;
    protected List<String> mediaUrls;
    protected List<String> trackingUrls;

    /**
     * Both lists start empty rather than null, so callers can add or iterate at once. adTitle
     * stays null until it is set.
     */
    public VastAdData() {
        mediaUrls = new ArrayList<String>();
        trackingUrls = new ArrayList<String>();
    }

    public String getAdTitle() {
        return adTitle;
    }

    public List<String> getMediaUrls() {
        return  mediaUrls;
    }

    public List<String> getTrackingUrls() { return trackingUrls; }

    @Override
    public String toString() { return adTitle;}
}
