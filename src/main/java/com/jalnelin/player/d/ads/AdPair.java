package com.jalnelin.player.d.ads;

/**
 * Both fields stay null until something assigns them.
 */
public abstract class AdPair {
    protected String name;
    protected String value;
}
