/*
 * Models the linear part of a creative: its media files, clicks and tracking events, with checks
 * for a playable file.
 */
package com.jalnelin.vast.parser;

import com.jalnelin.ads.vast.VastError;
import com.jalnelin.core.VastErrorCode;

import java.util.ArrayList;
import java.util.List;

public class Linear
{
    protected String duration;
    protected String skipOffset;
    protected List<MediaFile> mediaFiles;
    protected VideoClicks videoClicks;
    protected CreativeTrackingEvents trackingEvents;
    private VastError error;

    public Linear()
    {
        this.mediaFiles = new ArrayList<MediaFile>();
    }

    /**
     * Returns true at the first valid media file. Otherwise the error of the last failing file
     * remains, or EC_401 when the list is empty. Example: a file with an empty URL followed by a
     * file with an unsupported type ends with EC_403 from the second.
     */
    protected boolean validate()
    {
        error = VastError.fromErrorCode(VastErrorCode.EC_401).setMessage("MediaFile Tag unavailable");

        for(MediaFile mediaFile : mediaFiles)
        {
            if(mediaFile.validate())
            {
                error = null;
                return true;
            }
            else
            {
                error = mediaFile.getError();
            }
        }
        return false;
    }

    protected VastError getError()
    {
        if(error == null)
        {
            validate();
        }
        return error;
    }

    /**
     * Checks only the type, not the URL, so it can return a file whose URL validate would reject;
     * it returns null when no type matches.
     */
    public MediaFile getPlayableMediaFile()
    {
        for(MediaFile mediaFile : mediaFiles)
        {
            if(mediaFile.isSupportedType())
            {
                return mediaFile;
            }
        }
        return null;
    }

    public String getSkipOffset() { return skipOffset; }

    public VideoClicks getVideoClicks()
    {
        return videoClicks;
    }

    public CreativeTrackingEvents getTrackingEvents()
    {
        return trackingEvents;
    }

    @Override
    public String toString()
    {
        String result = "\n"+mediaFiles;
        if(videoClicks != null)
        {
            result += "\n;;;"+videoClicks;
        }
        if(trackingEvents != null)
        {
            result += "\n;;;"+trackingEvents;
        }

        return result;
    }

}
