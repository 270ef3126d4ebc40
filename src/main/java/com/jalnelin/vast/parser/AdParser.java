/*
 * Reads one Ad element and returns the model that the InLine or Wrapper parser builds from its
 * child. Unknown children are skipped, and null comes back when neither child is present.
 */
package com.jalnelin.vast.parser;

import android.content.Context;

import com.jalnelin.ads.vast.VastRequestSettings;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class AdParser
{
    private Context context;
    private VastRequestSettings settings;
    public AdParser(Context context, VastRequestSettings settings)
    {
        this.context = context;
        this.settings = settings;
    }

    /**
     * If an Ad holds both an InLine and a Wrapper, the later one in the document replaces the
     * earlier result.
     */
    protected Object parseAd(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        Object result = null;
        parser.require(XmlPullParser.START_TAG, VastParser.namespace, "Ad");

        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            String name = parser.getName();

            if ("InLine".equals(name))
            {
                result = new InLineParser(context, settings).parseInLine(parser);
            }
            else if ("Wrapper".equals(name))
            {
                // settings is the caller's object, so every Wrapper parsed in the document lowers
                // the same counter that VastParser later tests against zero.
                settings.wrapperLimit--;
                result = new VastWrapperParser(context, settings).parseWrapper(parser);

            }
            else
            {
                VastXmlUtils.skipElement(parser);
            }
        }

        return result;
    }
}
