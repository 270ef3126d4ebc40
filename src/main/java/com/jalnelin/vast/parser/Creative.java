/*
 * Models one VAST creative and decides whether it can play. It is valid only when its Linear part
 * validates, and the failure reason is kept for error tracking.
 */
package com.jalnelin.vast.parser;

import com.jalnelin.ads.vast.VastError;
import com.jalnelin.core.VastErrorCode;

public class Creative
{
    protected String id;
    protected String sequence;
    protected String adId;
    protected String apiFramework;
    protected Linear linear;
    protected CompanionAd companionAds;
    private VastError error;

    public boolean validate()
    {
        // The error is set first and cleared only on success, so any false result leaves a reason:
        // no Linear gives this EC_401, and a failing Linear passes on its own error.
        error = VastError.fromErrorCode(VastErrorCode.EC_401).setMessage("Linear tag unavailable");
        if (linear != null)
        {
            if (linear.validate())
            {
                error = null;
                return true;
            }
            else
            {
                error = linear.getError();

            }
        }
        return false;
    }

    /**
     * Two creatives overlap when both have a Linear part or both have a companion part; a null
     * argument gives false.
     */
    public boolean overlapsWith(Creative other)
    {
        if (other != null && (other instanceof Creative))
        {
            if (linear != null && other.linear != null)
            {
                return true;
            }
            if (companionAds != null && other.companionAds != null)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Validates lazily when no error is stored, so for a valid creative this returns null after
     * re-running validate.
     */
    protected VastError getError()
    {
        if(error == null)
        {
            validate();
        }
        return error;
    }

    public Linear getLinear() { return linear; }
    public String getId() { return id; }
    public String getAdId()
    {
        return adId;
    }

    @Override
    public String toString()
    {
        return "\n\nid:"+id+",seq:"+sequence+",adId:"+adId+",apiFramework:"+apiFramework+","+linear;
    }

}
