/*
 * Holds one catalog video's names, description, category, image URLs, key and subtitle, filled
 * through setters and read by card presenters and the player screens. The getters rename the
 * fields: the title is videoName, the taxonomy is category, both the card and the poster image are
 * posterThumbUrl, and the background is bigThumbUrl. A class-wide counter is only read by nextId
 * and only advanced by registerItem, so a caller that takes an id and then registers it keeps the
 * next caller from getting the same one. Equality and hashing both rest on the video key alone.
 */
package com.jalnelin.tv_v2.model.catalog;

import java.io.Serializable;

/**
 * One video of the catalog, as CatalogItems builds it; passed between screens as the "Movie" extra.
 * Equal by video key, ignoring case, because the extra is a deserialized copy with its own id.
 */
public class CatalogItem implements Serializable {

    /**
     * Static, so it is shared by every instance and is not part of the serialized form.
     */
    private static long count = 0;

    private long id;
    private String videoName;
    private String description;
    private String showName;
    private String category;
    private String posterThumbUrl;
    private String bigThumbUrl;
    private String videoKey;
    private String subtitle;

    /**
     * Returns the counter without advancing it: two calls with no registerItem between them both
     * return 0 on a fresh start.
     */
    public static long nextId() {
        return count;
    }

    /**
     * After one call, nextId returns 1 instead of 0.
     */
    public static void registerItem() {
        count++;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setPosterThumbUrl(String posterThumbUrl) {
        this.posterThumbUrl = posterThumbUrl;
    }

    public void setBigThumbUrl(String bigThumbUrl) {
        this.bigThumbUrl = bigThumbUrl;
    }

    public void setVideoKey(String videoKey) {
        this.videoKey = videoKey;
    }

    /**
     * This is the only setter that returns the item, so it alone can be chained.
     */
    public CatalogItem setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public String getVideoKey() {
        return videoKey;
    }

    public String getTitle() {
        return videoName;
    }

    public String getDescription() {
        return description;
    }

    public String getTaxonomy() {
        return category;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCardImageUrl() {
        return posterThumbUrl;
    }

    public String getPosterUrl() {
        return posterThumbUrl;
    }

    public String getBackgroundImageUrl() {
        return bigThumbUrl;
    }

    @Override
    public boolean equals(Object obj) {
        // A null key on this side makes the result false. With a key it matches another item's key
        // ignoring case, so "LT-1" equals "lt-1".
        return obj instanceof CatalogItem && videoKey != null && videoKey.equalsIgnoreCase(((CatalogItem) obj).videoKey);
    }

    @Override
    public int hashCode() {
        // Lower-casing the key before hashing keeps hashCode consistent with the case-blind
        // equals, so "LT-1" and "lt-1" hash alike.
        return videoKey == null ? 0 : videoKey.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        // Leaves out the description, category, image URLs and subtitle.
        return "CatalogItem{id=" + id + ", videoKey='" + videoKey + "', title='" + videoName + "', showName='" + showName + "'}";
    }
}
