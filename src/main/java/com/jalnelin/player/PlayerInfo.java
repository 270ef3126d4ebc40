package com.jalnelin.player;

/**
 * The loaded playlist's details, as the scene player reports them to the host.
 */
public class PlayerInfo {
    /**
     * Copied from the Playlist by reportPlayerInfo, which makes a new object on each report.
     */
    public long id;
    public String key;
    public String title;
    public String description;
    public String category;
    public String keywords;
    public String streamType;
    public int duration;
    public String mimeType;
    public String deliveryType;
}
