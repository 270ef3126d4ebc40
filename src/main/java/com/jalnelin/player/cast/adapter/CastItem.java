/*
 * Holds a playlist entry's id, title and icon URL, all fixed at construction, and compares entries
 * by id.
 */
package com.jalnelin.player.cast.adapter;

public class CastItem {
    private final String id;
    private final String iconUrl;
    private final String title;

    public CastItem(String id, String title, String iconUrl) {
        this.id = id;
        this.title = title;
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    /**
     * Two items are equal when this item's id is not null and equals the other's id. If this id is
     * null, or the other is not a CastItem, equality falls back to identity.
     */
    @Override
    public boolean equals(Object other) {
        if (other != null && id != null && other instanceof CastItem) {
            return this.id.equals(((CastItem) other).getId());
        }
        return super.equals(other);
    }
}
