/*
 * Wraps one Ad from a VAST response, holding either its InLine content or its Wrapper, plus the
 * chain of wrapper ads that led to it. Its main job is error tracking. It gathers the Error URLs
 * of the ad and its wrapper chain and pings each distinct URL, with the error code and message
 * macros filled in.
 */
package com.jalnelin.vast.parser;

import com.jalnelin.ads.vast.VastError;
import com.jalnelin.core.VastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class VastAdEntry
{
    protected InLineAd inLine;
    protected VastWrapper wrapper;
    /**
     * Filled by VastParser when a nested wrapper response returns, one entry per wrapper that led
     * to this ad.
     */
    protected List<VastWrapper> wrappers;
    protected String id;
    protected String sequence;

    public VastAdEntry()
    {
        this.wrappers = new ArrayList<VastWrapper>();
    }

    public InLineAd getInLine() { return inLine; }

    /**
     * Any other AdContent type is ignored, leaving inLine and wrapper unchanged.
     */
    public void setAd(AdContent ad)
    {
         if(ad instanceof InLineAd)
         {
             this.inLine = (InLineAd)ad;
         }
         else if(ad instanceof VastWrapper)
         {
             this.wrapper = (VastWrapper)ad;
         }
    }

    protected void fireErrorTracking(VastError vastError)
    {
        // When no error is given, one is derived: first from an invalid wrapper ad tag URI, then
        // from failing inLine creatives, whose error wins when both apply.
        if(vastError == null)
        {
            if(wrapper != null)
            {
                if(!wrapper.isAdTagUriValid())
                {
                    vastError = wrapper.getAdTagUriError();
                }
            }
            if(inLine != null)
            {
                if(!inLine.validateCreatives())
                {
                    vastError = inLine.getCreativeError();
                }
            }
        }
        // The set removes duplicates, so a URL repeated across the ad and its wrappers appears
        // once in what is handed to pingSet, and document order is not kept.
        HashSet<String> errorUrls = new HashSet<String>();

        if(inLine != null)
        {
            List<String> tmp = inLine.getErrors();
            for(String err : tmp) { errorUrls.add(err); }
        }
        else if(wrapper != null)
        {
            List<String> tmp = wrapper.getErrors();
            for(String err : tmp) { errorUrls.add(err); }
        }
        for(VastWrapper wr : wrappers)
        {
            List<String> tmp = wr.getErrors();
            for(String err : tmp) { errorUrls.add(err); }
        }

        HashMap<String,String> repl = new HashMap<String, String>();
        if(vastError != null)
        {
            // A code of zero or below leaves the code macro unfilled.
            if (vastError.getCode() > 0)
            {
                repl.put("%5BERRORCODE%5D", String.valueOf(vastError.getCode()));
            }
            if (vastError.getMessage() != null)
            {
                // Example: message "No ad" with status 404 becomes errorMessage=No
                // ad&errorStatus=404, which URLEncoder turns into
                // errorMessage%3DNo+ad%26errorStatus%3D404; a status of -1 leaves the status part
                // out.
                String errTxt = "errorMessage=" + vastError.getMessage();
                if (vastError.getStatusCode() != -1)
                {
                    errTxt += "&errorStatus=" + vastError.getStatusCode();
                }
                try
                {
                    repl.put("%5BERRORINFO%5D", URLEncoder.encode(errTxt, "UTF-8"));
                }
                catch (UnsupportedEncodingException exf)
                {
                    // UTF-8 is always available
                }
            }
        }
        VastUtils.pingSet(errorUrls, repl);
    }


    public List<VastWrapper> getWrappers() { return wrappers; }
    public VastWrapper getWrapper() { return wrapper; }

    @Override
    public String toString()
    {
        String result = "\nVASTAd:";

        if(inLine != null)
        {
            result += "\n;INLINE: "+inLine;
        }
        if(wrapper != null)
        {
            result += "\n;WRAPPER: "+wrapper;
        }
        if(wrappers.size() > 0)
        {
            result += "\n\n";
            for(VastWrapper vw : wrappers) { result += "\n"+vw; }
            result += "\n\n";
        }

        return result;
    }

}
