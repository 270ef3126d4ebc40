/*
 * Holds the metadata of one media item together with tracking event URLs and beacon URLs, both
 * grouped by label, plus a list of ad slots, one ad break and player settings. Event and beacon
 * lists are created on the first add for a label. The getters return the stored list itself, or a
 * new empty list that is not kept in the map.
 */
package com.jalnelin.player.playlist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AdData {
    protected long id = 0;
    protected String key;
    protected String title;
    protected String category;
    protected String keywords;
    protected int duration = 0;
    protected String mimeType;
    protected String deliveryType;
    protected String streamType;
    protected String mediaURL;
    protected String posterURL;
    protected String description;
    protected PlaylistMedia adBreak;
    /**
     * Maps an exact, case-sensitive label to its URLs in insertion order; duplicate URLs are kept.
     */
    protected HashMap<String, List<String>> events = new HashMap<>();
    protected List<PlaylistTrigger> ads = new ArrayList<>();
    protected PlaylistSettings playerSettings = new PlaylistSettings();
    protected HashMap<String, List<String>> beacons = new HashMap<>();

    /**
     * Put is also called for labels that already exist, where it re-stores the same list; for a
     * new label it stores the list just created.
     */
    protected synchronized void addEvent(String label, String url){
        List<String> items = this.events.get(label);
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(url);
        this.events.put(label, items);
    }

    /**
     * Callers get the live stored list, so changes to it change this object; for an unknown label
     * the returned empty list is detached and edits to it are lost.
     */
    protected List<String> getEvents(String label){
        List<String> items = this.events.get(label);
        if (items == null) {
            return new ArrayList<>();
        }
        return items;
    }

    /**
     * Works like addEvent on the beacon map, but without synchronization.
     */
    public void addBeacon(String label, String url){
        List<String> items = this.beacons.get(label);
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(url);
        this.beacons.put(label, items);
    }

    protected List<String> getBeacons(String label){
        List<String> items = this.beacons.get(label);
        if (items == null) {
            return new ArrayList<>();
        }
        return items;
    }
}
