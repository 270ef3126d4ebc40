/*
 * Holds one MediaFile element's attributes as raw strings, plus its URL text. It decides whether
 * the file is playable from URL presence and type.
 */
package com.jalnelin.vast.parser;

import com.jalnelin.ads.vast.VastError;
import com.jalnelin.core.VastErrorCode;

public class MediaFile
{
    protected String url;
    protected String id;
    protected String delivery;
    protected String type;
    protected String bitrate;
    protected String minBitrate;
    protected String maxBitrate;
    protected String width;
    protected String height;
    protected String scalable;
    protected String maintainAspectRatio;
    protected String codec;
    protected String apiFramework;
    private VastError error;

    protected boolean validate()
    {
        // A missing or empty URL keeps this EC_401; a URL with an unsupported type switches the
        // error to EC_403 with no message.
        error = VastError.fromErrorCode(VastErrorCode.EC_401).setMessage("MediaFile tag unavailable");

        if(url != null && !"".equals(url))
        {
            if(isSupportedType())
            {
                error = null;
                return true;
            }
            else
            {
                error = VastError.fromErrorCode(VastErrorCode.EC_403);
            }
        }

        return false;
    }

    /**
     * Validation runs again when no error is stored, so for a valid file this returns null.
     */
    protected VastError getError()
    {
        if(error == null)
        {
            validate();
        }
        return error;
    }

    /**
     * The match is exact and case-sensitive against two types, so values such as video/MP4 or a
     * type with parameters are unsupported; a null type is unsupported too.
     */
    protected boolean isSupportedType()
    {
        boolean result = false;
        if(this.type != null)
        {
            switch(this.type)
            {
                case "video/mp4":
                case "application/vnd.jalnelin-googleima":
                    result = true;
                    break;
                default:
                    result = false;
            }
        }
        return result;
    }

    public String getUrl()
    {
        return url;
    }

    public String getApiFramework()
    {
        return apiFramework;
    }

    public String getType()
    {
        return type;
    }

    @Override
    public String toString()
    {
        return "[TYPE: "+type+","+url+"]";
    }

}
