/*
 * Holds the AdProcessStart and Viewability URL lists from an ad's Extensions block. Both lists are
 * created in the constructor, so they start empty rather than null and parsers just append to
 * them.
 */
package com.jalnelin.vast.parser;

import java.util.ArrayList;
import java.util.List;

class Extensions
{
    protected List<String> adProcessStart;
    protected List<String> viewability;

    public Extensions()
    {
        this.adProcessStart = new ArrayList<String>();
        this.viewability = new ArrayList<String>();
    }

    public List<String> getAdProcessStart() { return adProcessStart; }

    @Override
    public String toString()
    {
        return "{"+adProcessStart+","+viewability+"}";
    }

}
