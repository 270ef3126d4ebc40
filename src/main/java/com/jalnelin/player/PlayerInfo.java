package com.jalnelin.player;

/**
 * The loaded playlist's details, as the scene player reports them to the host.
 */
public class PlayerInfo {
    public long duration;
    public String title;
    public String url;
    public String studio;
    public String thumb;
    public String description;
    public String rating;
    public int priority;
    public String category;
    public String subtitle;
}
