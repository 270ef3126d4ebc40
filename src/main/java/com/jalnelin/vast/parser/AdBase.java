/*
 * Shared state of a parsed ad: the ad system name, the Error and Impression URL lists, the
 * creatives and the extensions. The lists start empty, so parsers can append to them without null
 * checks.
 */
package com.jalnelin.vast.parser;

import java.util.ArrayList;
import java.util.List;

class AdBase
{
    protected String adSystem;
    protected List<String> errors = new ArrayList<String>();
    protected List<String> impressions = new ArrayList<String>();
    protected List<Creative> creatives = new ArrayList<Creative>();
    protected Extensions extensions;

    public Extensions getExtensions() { return extensions; }
    public List<Creative> getCreatives() { return creatives; }
    public List<String> getImpressions() { return impressions; }
    public List<String> getErrors() { return errors; }

    public AdBase()
    {
    }
}
