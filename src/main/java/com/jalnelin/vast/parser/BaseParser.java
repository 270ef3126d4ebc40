/*
 * Turns the creative and extension parts of a VAST ad into model objects, reading them from an
 * XmlPullParser. Each method requires the start tag of its element and then loops on next() until
 * it meets an END_TAG. It ignores text and other events and hands each child start tag to a nested
 * method, a text reader or skipElement. The loop relies on every handler leaving the parser on the
 * child's own end tag, so the first END_TAG the loop itself sees closes the element it was called
 * for. InLineParser calls parseCreatives and parseExtensions from its own element loop.
 */
package com.jalnelin.vast.parser;

import com.jalnelin.core.VastLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class BaseParser
{
    /**
     * Taken from the runtime class, so log lines from InLineParser carry that name rather than
     * BaseParser.
     */
    private final String logTag = getClass().getSimpleName();
    protected static final String ns = VastParser.namespace;
    /**
     * Appends to the Extensions passed in instead of creating one, so several Extension elements
     * in one Extensions block merge into the same lists in document order.
     */
    protected void parseExtension(XmlPullParser parser, Extensions extensions)
            throws IOException, XmlPullParserException
    {
        // A wrong current element throws XmlPullParserException, which propagates up to
        // VastParser.parse and is reported there as EC_100.
        parser.require(XmlPullParser.START_TAG, VastParser.namespace, "Extension");

        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            String name = parser.getName();
            if ("AdProcessStart".equals(name))
            {
                extensions.adProcessStart.add(VastXmlUtils.readTextElement(parser, "AdProcessStart",
                        VastParser.namespace));
            }
            else if ("Viewability".equals(name))
            {
                extensions.viewability.add(VastXmlUtils.readTextElement(parser,
                        "Viewability",
                        VastParser.namespace));

            }
            else
            {
                VastXmlUtils.skipElement(parser);
            }
        }
    }


    /**
     * Returns a fresh list with one Creative per Creative child in document order; an empty
     * Creatives element gives an empty list, never null.
     */
    protected List<Creative> parseCreatives(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, VastParser.namespace, "Creatives");
        List<Creative> creatives = new ArrayList<Creative>();

        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            String name = parser.getName();
            if ("Creative".equals(name))
            {
                creatives.add(parseCreative(parser));
            }
            else
            {
                VastXmlUtils.skipElement(parser);
            }
        }

        return creatives;
    }

    protected Creative parseCreative(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, VastParser.namespace, "Creative");
        Creative creative = new Creative();

        // Attributes are read while the parser still sits on the start tag, since they are no
        // longer available once next() moves on; each missing attribute is stored as null.
        creative.id = parser.getAttributeValue(null, "id");
        creative.sequence = parser.getAttributeValue(null, "sequence");
        creative.adId = parser.getAttributeValue(null, "adId");
        creative.apiFramework = parser.getAttributeValue(null, "apiFramework");

        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            String name = parser.getName();
            // Only the Linear child is modelled, and a second Linear replaces the first.
            if ("Linear".equals(name))
            {
                creative.linear = parseLinear(parser);
            }
            else if ("CompanionAds".equals(name) || "NonLinearAds".equals(name))
            {
                // Companion and non-linear content is not read, so parseCreative leaves
                // companionAds null.
                VastXmlUtils.skipElement(parser);
            }
            else
            {
                VastXmlUtils.skipElement(parser);
            }
        }

        return creative;
    }


    protected Linear parseLinear(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, VastParser.namespace, "Linear");
        Linear linear = new Linear();
        // The attribute name is matched in lower case and its text is kept unparsed; a missing
        // attribute leaves skipOffset null.
        linear.skipOffset = parser.getAttributeValue(null, "skipoffset");

        VastLogger.logVerboseTagged(logTag+" parseLinear: ", "skipoffset: "+linear.skipOffset);

        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            String name = parser.getName();
            if ("Duration".equals(name))
            {
                // Duration is kept as the text returned by readTextElement, with no conversion to
                // a time value.
                linear.duration = VastXmlUtils.readTextElement(parser, "Duration",
                        VastParser.namespace);
            }
            else if ("MediaFiles".equals(name))
            {
                // addAll lets several MediaFiles blocks add to one list, while a repeated
                // VideoClicks or TrackingEvents element replaces the earlier object.
                linear.mediaFiles.addAll(parseMediaFiles(parser));
            }
            else if ("VideoClicks".equals(name))
            {
                linear.videoClicks = parseVideoClicks(parser);
            }
            else if ("TrackingEvents".equals(name))
            {
                linear.trackingEvents = parseTrackingEvents(parser);
            }
            else
            {
                VastXmlUtils.skipElement(parser);
            }
        }

        return linear;
    }

    /**
     * Each MediaFile child becomes one entry in document order; children with other names are
     * skipped and add nothing.
     */
    protected List<MediaFile> parseMediaFiles(XmlPullParser parser) throws IOException,
            XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, VastParser.namespace, "MediaFiles");
        List<MediaFile> mediaFiles = new ArrayList<MediaFile>();

        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            String name = parser.getName();
            if ("MediaFile".equals(name))
            {
                MediaFile mediaFile = new MediaFile();
                // All attributes must be copied before the readTextElement call below, because
                // reading the text moves the parser off the start tag where attribute values are
                // available.
                mediaFile.id = parser.getAttributeValue(null, "id");
                mediaFile.delivery = parser.getAttributeValue(null, "delivery");
                mediaFile.type = parser.getAttributeValue(null, "type");
                mediaFile.bitrate = parser.getAttributeValue(null, "bitrate");
                mediaFile.minBitrate = parser.getAttributeValue(null, "minBitrate");
                mediaFile.maxBitrate = parser.getAttributeValue(null, "maxBitrate");
                mediaFile.width = parser.getAttributeValue(null, "width");
                mediaFile.height = parser.getAttributeValue(null, "height");
                mediaFile.scalable = parser.getAttributeValue(null, "scalable");
                mediaFile.maintainAspectRatio = parser.getAttributeValue(null,
                                                                        "maintainAspectRatio");
                mediaFile.codec = parser.getAttributeValue(null, "codec");
                mediaFile.apiFramework = parser.getAttributeValue(null, "apiFramework");
                // The element's text is the media URL and is stored as returned;
                // MediaFile.validate later rejects it when it is null or empty.
                mediaFile.url = VastXmlUtils.readTextElement(parser, "MediaFile",
                                                            VastParser.namespace);
                mediaFiles.add(mediaFile);
            }
            else
            {
                VastXmlUtils.skipElement(parser);
            }

        }
        return mediaFiles;
    }

    /**
     * ClickThrough text is kept in clickThrough and only the last one survives; ClickTracking and
     * CustomClick URLs accumulate in order.
     */
    protected VideoClicks parseVideoClicks(XmlPullParser parser) throws IOException,
            XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, VastParser.namespace, "VideoClicks");
        VideoClicks videoClicks = new VideoClicks();

        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            String name = parser.getName();
            if ("ClickThrough".equals(name))
            {
                videoClicks.clickThrough = VastXmlUtils.readTextElement(parser, "ClickThrough",
                                                                    VastParser.namespace);
            }
            else if ("ClickTracking".equals(name))
            {
                videoClicks.clickTrackingUrls.add(VastXmlUtils.readTextElement(parser, "ClickTracking",
                                                                    VastParser.namespace));
            }
            else if ("CustomClick".equals(name))
            {
                videoClicks.customClickUrls.add(VastXmlUtils.readTextElement(parser, "CustomClick",
                                                                    VastParser.namespace));
            }
            else
            {
                VastXmlUtils.skipElement(parser);
            }

        }
        return videoClicks;
    }



    /**
     * Builds a map from event name to URLs; repeated Tracking elements with the same event, such
     * as two start entries, both land in that event's list in document order.
     */
    protected CreativeTrackingEvents parseTrackingEvents(XmlPullParser parser) throws IOException,
            XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, VastParser.namespace, "TrackingEvents");
        CreativeTrackingEvents trackingEvents = new CreativeTrackingEvents();

        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            String name = parser.getName();
            if ("Tracking".equals(name))
            {
                // The event attribute is read before the text, because reading the text moves the
                // parser past the start tag.
                String eventType = parser.getAttributeValue(null, "event");
                String url = VastXmlUtils.readTextElement(parser, "Tracking", VastParser.namespace);
                // A Tracking element without an event attribute is still consumed, so the loop
                // stays aligned, but its URL is dropped.
                if (eventType != null)
                {
                    trackingEvents.addEvent(eventType, url);
                }
            }
            else
            {
                VastXmlUtils.skipElement(parser);
            }

        }
        return trackingEvents;
    }


    /**
     * One Extensions object collects all Extension children; the caller stores it on the ad, and
     * VastParser reads its AdProcessStart URLs from there.
     */
    protected Extensions parseExtensions(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, VastParser.namespace, "Extensions");
        Extensions extensions = new Extensions();

        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            String name = parser.getName();
            if ("Extension".equals(name))
            {
                // parseExtension requires the Extension start tag and consumes up to its end tag,
                // which keeps this loop aligned.
                parseExtension(parser, extensions);
            }
            else
            {
                VastXmlUtils.skipElement(parser);
            }

        }
        return extensions;
    }
}
