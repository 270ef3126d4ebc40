package com.jalnelin.vast.parser;

import java.util.ArrayList;
import java.util.List;

public class VideoClicks {

    protected String clickThrough;
    protected List<String> clickTrackingUrls;
    protected List<String> customClickUrls;

    /**
     * Both lists start empty rather than null, so callers can add or iterate at once. clickThrough
     * stays null until it is set.
     */
    public VideoClicks() {
        // Both lists start empty, so iteration needs no null check.
        clickTrackingUrls = new ArrayList<String>();
        customClickUrls = new ArrayList<String>();
    }

    public String getClickThrough() {
        return clickThrough;
    }

    /**
     * Returns the list itself, not a copy, so additions by a caller change this object.
     */
    public List<String> getClickTrackingUrls() {
        return  clickTrackingUrls;
    }

    public List<String> getCustomClickUrls() { return customClickUrls; }

    @Override
    public String toString() { return clickThrough;}
}
