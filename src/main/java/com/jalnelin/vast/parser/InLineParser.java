/*
 * Reads an InLine element into an InLineAd in one pass over its children. Text children are stored
 * directly, Creatives and Extensions go to the BaseParser methods, and any other child is skipped.
 * The result comes back unvalidated; VastParser checks its creatives later.
 */
package com.jalnelin.vast.parser;

import android.content.Context;

import com.jalnelin.ads.vast.VastRequestSettings;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class InLineParser extends BaseParser
{
    private Context context;
    private VastRequestSettings settings;
    public InLineParser(Context context, VastRequestSettings settings)
    {
        this.context = context;
        this.settings = settings;
    }

    /**
     * Requires the parser to sit on the InLine start tag and returns with it on the matching end
     * tag.
     */
    protected InLineAd parseInLine(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, VastParser.namespace, "InLine");
        InLineAd inLineAd = new InLineAd();

        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            String name = parser.getName();
            // AdSystem, AdTitle and Description keep only their last occurrence, while Error and
            // Impression URLs accumulate in document order.
            if ("AdSystem".equals(name))
            {
                inLineAd.adSystem = VastXmlUtils.readTextElement(parser, "AdSystem",
                                                                    VastParser.namespace);
            }
            else if ("AdTitle".equals(name))
            {
                inLineAd.adTitle = VastXmlUtils.readTextElement(parser, "AdTitle",
                                                                VastParser.namespace);
            }
            else if ("Description".equals(name))
            {
                inLineAd.description = VastXmlUtils.readTextElement(parser, "Description",
                                                                    VastParser.namespace);
            }
            else if ("Error".equals(name))
            {
                inLineAd.errors.add(VastXmlUtils.readTextElement(parser, "Error",
                                                                VastParser.namespace));
            }
            else if ("Impression".equals(name))
            {
                inLineAd.impressions.add(VastXmlUtils.readTextElement(parser, "Impression",
                        VastParser.namespace));
            }
            else if ("Creatives".equals(name))
            {
                // The parsed list replaces the default empty one, so a second Creatives element
                // discards the creatives of the first.
                inLineAd.creatives = parseCreatives(parser);
            }
            else if ("Extensions".equals(name))
            {
                // Without an Extensions child this stays null, which VastParser checks before
                // pinging AdProcessStart URLs.
                inLineAd.extensions = parseExtensions(parser);
            }
            else
            {
                VastXmlUtils.skipElement(parser);
            }
        }

        return inLineAd;
    }

}
