/*
 * Holds the descriptive fields of one media item and prints them as a single comma-separated line.
 */
package com.jalnelin.player.controls;

public abstract class MediaInfo {

    protected long id = 0;
    protected String key;
    protected String title;
    protected String category;
    protected String keywords;
    protected int duration = 0;
    protected String mimeType;
    protected String deliveryType;
    protected String mediaUrl;
    protected String posterUrl;

    @Override
    public String toString() {
        // Prints id, key, title, poster URL, duration, category, keywords and media URL in that
        // order, so null strings show as "null" and mimeType and deliveryType do not appear.
        return (""+id)+", "+key+", "+title+", "+ posterUrl + ", " + duration + ", " + category + ", " + keywords + ", " + mediaUrl;
    }
}
