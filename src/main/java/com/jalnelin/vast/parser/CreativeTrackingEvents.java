/*
 * Groups Tracking URLs by event name in a map; each event's list keeps document order and may hold
 * duplicates.
 */
package com.jalnelin.vast.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CreativeTrackingEvents
{
    protected HashMap<String, List<String>> events = new HashMap<String, List<String>>();

    /**
     * An unknown event gives a new empty list that is not stored, so adding to it does not change
     * the map.
     */
    public List<String> getTrackingUrls(String eventName)
    {
        List<String> eventToTracking = events.get(eventName);
        if(eventToTracking == null)
        {
            eventToTracking = new ArrayList<String>();
        }

        return eventToTracking;
    }

    /**
     * The list is created on first use and put back each time; putting the same list again leaves
     * the map as it was.
     */
    protected synchronized void addEvent(String eventName, String url)
    {
        List<String> eventToTracking = events.get(eventName);
        if(eventToTracking == null)
        {
            eventToTracking = new ArrayList<String>();
        }
        eventToTracking.add(url);

        events.put(eventName, eventToTracking);
    }


    @Override
    public String toString()
    {
        return String.valueOf(events);
    }

}
