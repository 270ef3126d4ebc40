/*
 * Gathers, for 19 fixed event labels, the tracking URL lists an AdData object holds, so each event
 * type can be reached through its own field. Labels are matched exactly and in lower case, so URLs
 * stored under "firstQuartile" would not be found by the "firstquartile" lookup. Because getEvents
 * hands back the stored list, URLs added later under a label that already existed also appear
 * here. A label with no URLs at construction gets a detached empty list that later additions do
 * not reach.
 */
package com.jalnelin.player.playlist;

import java.util.List;

public abstract class TrackingEvents {

    /**
     * Each reference is final, but the lists themselves can still change through the AdData they
     * came from.
     */
    protected final List<String> abortEvents;
    protected final List<String> autoplayEvents;
    protected final List<String> completeEvents;
    protected final List<String> errorEvents;
    protected final List<String> firstQuartileEvents;
    protected final List<String> loadTimeEvents;
    protected final List<String> midpointEvents;
    protected final List<String> onReplayEvents;
    protected final List<String> onTouchEvents;
    protected final List<String> playClickedEvents;
    protected final List<String> replayEvents;
    protected final List<String> stalledEvents;
    protected final List<String> startEvents;
    protected final List<String> thirdQuartileEvents;
    protected final List<String> viewedEvents;
    protected final List<String> waitingEvents;
    protected final List<String> pauseEvents;
    protected final List<String> resumeEvents;
    protected final List<String> fullscreenEvents;

    /**
     * Collects the tracking URLs registered for each event label.
     * @param ad source of the registered event URLs.
     */
    public TrackingEvents(AdData ad) {
        // A null ad throws NullPointerException on this first lookup.
        this.abortEvents = ad.getEvents("abort");
        this.autoplayEvents = ad.getEvents("autoplay");
        this.completeEvents = ad.getEvents("complete");
        this.errorEvents = ad.getEvents("error");
        this.firstQuartileEvents = ad.getEvents("firstquartile");
        this.loadTimeEvents = ad.getEvents("loadtime");
        this.midpointEvents = ad.getEvents("midpoint");
        this.onReplayEvents = ad.getEvents("onreplay");
        this.onTouchEvents = ad.getEvents("ontouch");
        this.playClickedEvents = ad.getEvents("playclicked");
        this.replayEvents = ad.getEvents("replay");
        this.stalledEvents = ad.getEvents("stalled");
        this.startEvents = ad.getEvents("start");
        this.thirdQuartileEvents = ad.getEvents("thirdquartile");
        this.viewedEvents = ad.getEvents("viewed");
        this.waitingEvents = ad.getEvents("waiting");
        this.pauseEvents = ad.getEvents("pause");
        this.resumeEvents = ad.getEvents("resume");
        this.fullscreenEvents = ad.getEvents("fullscreen");
    }
}
