/*
 * Reads one VAST Wrapper element from a pull parser positioned on its start tag and fills a new
 * VastWrapper. Recognised children go to their matching fields, and any other child is skipped
 * with its whole subtree. Error and Impression may repeat and are appended in document order. A
 * repeated AdSystem, VASTAdTagURI, Creatives or Extensions element overwrites the earlier value.
 */
package com.jalnelin.vast.parser;

import android.content.Context;

import com.jalnelin.ads.vast.VastRequestSettings;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class VastWrapperParser extends BaseParser {
    private Context context;
    private VastRequestSettings settings;

    public VastWrapperParser(final Context context, final VastRequestSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    protected VastWrapper parseWrapper(final XmlPullParser parser) throws IOException, XmlPullParserException {
        // Throws XmlPullParserException unless the parser is on a Wrapper start tag in namespace
        // ns.
        parser.require(XmlPullParser.START_TAG, ns, "Wrapper");

        VastWrapper vastWrapper = new VastWrapper();

        // The loop stops at the first END_TAG returned by next(). Each child handler therefore has
        // to consume through its own end tag, so the END_TAG seen here is </Wrapper>.
        while (parser.next() != XmlPullParser.END_TAG) {

            // Text and whitespace between child elements are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            final String parserName = parser.getName();

            if ("AdSystem".equals(parserName)) {
                vastWrapper.adSystem = VastXmlUtils.readTextElement(parser, "AdSystem", ns);
            } else if ("VASTAdTagURI".equals(parserName)) {
                vastWrapper.adTagUri = VastXmlUtils.readTextElement(parser, "VASTAdTagURI", ns);
            } else if ("Error".equals(parserName)) {
                vastWrapper.errors.add((VastXmlUtils.readTextElement(parser, "Error", ns)));
            } else if ("Impression".equals(parserName)) {
                vastWrapper.impressions.add((VastXmlUtils.readTextElement(parser, "Impression", ns)));
            } else if ("Creatives".equals(parserName)) {
                vastWrapper.creatives = parseCreatives(parser);
            } else if ("Extensions".equals(parserName) ) {
                vastWrapper.extensions = parseExtensions(parser);
            } else {
                VastXmlUtils.skipElement(parser);
            }
        }

        return vastWrapper;
    }

}
