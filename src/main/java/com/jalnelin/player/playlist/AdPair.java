/*
 * Holds a single pair of a name and a string value.
 */
package com.jalnelin.player.playlist;

public abstract class AdPair {
    protected String name;
    protected String value;
}
