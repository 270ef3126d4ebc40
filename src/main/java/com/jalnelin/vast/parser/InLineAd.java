/*
 * Models an InLine ad and decides whether any of its creatives can play. When none can, it keeps
 * the reason so VastParser and VastAdEntry can report it.
 */
package com.jalnelin.vast.parser;

import com.jalnelin.ads.vast.VastError;
import com.jalnelin.core.VastErrorCode;

public class InLineAd extends AdBase implements AdContent
{
    protected String adTitle;
    protected String description;
    private VastError creativeError;


    public InLineAd()
    {
        super();
    }

    public boolean validateCreatives()
    {
        // This preset error stands when the creatives list is empty; otherwise the first success
        // clears it or a failing creative's error replaces it.
        creativeError = VastError.fromErrorCode(VastErrorCode.EC_401).setMessage("Creative tag unavailable");
        if(creatives.size() > 0)
        {
            boolean firstFailed = false;
            for(Creative creative : creatives)
            {
                // Creatives without a Linear part would fail with the generic Linear tag error, so
                // skipping them after the first failure keeps the more specific error. Example: a
                // Linear creative whose only MediaFile has a URL but type video/webm fails with
                // EC_403, and a later creative with no Linear leaves that EC_403 in place.
                if(firstFailed)
                {
                    // after the first failure only creatives with a linear part are tried
                    if(creative.linear != null)
                    {
                        if(creative.validate())
                        {
                            creativeError = null;
                            return true;
                        }
                        else
                        {
                            creativeError = creative.getError();
                        }
                    }
                }
                else
                {
                    if(creative.validate())
                    {
                        creativeError = null;
                        return true;
                    }
                    else
                    {
                        firstFailed = true;
                        creativeError = creative.getError();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Re-runs validation when no error is stored, so after a success this returns null.
     */
    protected VastError getCreativeError()
    {
        if(creativeError == null)
        {
            validateCreatives();
        }
        return creativeError;
    }

    public String getAdTitle() { return adTitle; }

    @Override
    public String toString()
    {
        String result ="AdSystem: "+adSystem+", AdTitle: "+adTitle+", Description: "+description
                        +"\n, Error: "+errors+"\n, Impression: "+impressions;

        result += "\n, Creatives: [";

        for(Creative creative : creatives)
        {
            result += "\n, "+creative.toString();
        }

        result += "]";

        return result;
    }


}
