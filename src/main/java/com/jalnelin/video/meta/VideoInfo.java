/*
 * Wraps one video JSON object with getters that tolerate a null object. Missing keys give "" or
 * false from the opt methods. A null object gives "Video" for the name and "" or false elsewhere.
 */
package com.jalnelin.video.meta;

import org.json.JSONObject;

public class VideoInfo {

    private final JSONObject video;

    public VideoInfo(final JSONObject video) {
        this.video = video;
    }

    public String getVideoName() {

        return video != null ? video.optString("video_name") : "Video";

    }

    public String getPosterThumbUrl() {
        return  video != null ? video.optString("video_poster_thumb") : "";
    }

    public String getVideoKey() {
        return  video != null ? video.optString("video_key") : "";
    }

    public String getShowName() {
        return video != null ? video.optString("video_show_name") : "";
    }

    public String getCategory() {
        return video != null ? video.optString("video_category") : "";
    }

    public String getDescription() {
        return video != null ? video.optString("video_description") : "";
    }

    public String getBigThumbUrl() {
        // With a null video this falls back to getPosterThumbUrl, which then also returns "". With
        // a non-null video, a missing key gives "" rather than the poster URL.
        return video != null ? video.optString("video_thumb_big") : getPosterThumbUrl();
    }

    public String getPublishDate() {
        return video != null ? video.optString("video_publishdate_formatted") : "";
    }

    public boolean isPremium() {
        // The explicit false default equals optBoolean's own default, so a missing key and a null
        // object both give false.
        return video != null ? video.optBoolean("video_premium", false) : false;
    }

    public boolean isRegistered() {
        return video != null ? video.optBoolean("video_registered", false) : false;
    }

}
