/*
 * Wraps one show JSON object with getters that tolerate a null object by returning fixed defaults.
 * The wide thumbnail lookup goes show_thumbnails, then the size set, then its "640" entry. It
 * falls back to show_thumb, and then to "".
 */
package com.jalnelin.show.meta;

import org.json.JSONObject;

public class ShowInfo {

    private final JSONObject show;

    public ShowInfo(final JSONObject show) {
        this.show = show;
    }

    private JSONObject getThumbnailSet(String size) {

        JSONObject showThumbnails = null;
        if(show != null) {
            showThumbnails = show.optJSONObject("show_thumbnails");
        }

        return showThumbnails != null ? showThumbnails.optJSONObject(size) : null;

    }

    /**
     * Example: {"show_thumbnails":{"16x9":{"640":"a"}},"show_thumb":"b"} gives "a"; without the
     * "640" key it gives "b".
     */
    private String getThumbnailUrlFor(String size) {
        JSONObject thumb = getThumbnailSet(size);
        String url = getThumbUrl();
        if(thumb != null && thumb.has("640")){
            url = thumb.optString("640");
        }

        return url;
    }

    public String getShowName() {

        // A null show gives "SHOW"; a missing key gives "" from optString.
        return show != null ? show.optString("show_name") : "SHOW";

    }

    public String getThumbUrl() {
        if(show != null && show.has("show_thumb")) {
            return show.optString("show_thumb");
        }
        return "";
    }

    public String getWideThumbnailUrl() {

        return getThumbnailUrlFor("16x9");

    }

    public int getShowId() {
        return show != null ? show.optInt("show_id") : 0;
    }

    public String getCategoryName() {
        return show != null ? show.optString("category_name") : "";
    }
}
