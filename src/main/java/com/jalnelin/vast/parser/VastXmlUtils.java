/*
 * Pull-parser helpers for VAST: read a simple text element, or skip an element together with all
 * its nested content. Both leave the parser on the element's end tag, so a caller's loop can
 * continue with next().
 */
package com.jalnelin.vast.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class VastXmlUtils {

    protected static String readTextElement(final XmlPullParser parser, final String elemName, String ns) throws IOException, XmlPullParserException {
        String ret = null;
        // require throws XmlPullParserException unless the parser is on a start tag named elemName
        // in ns; the second check confirms that readText stopped on the matching end tag.
        parser.require(XmlPullParser.START_TAG, ns, elemName);
        ret = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, elemName);
        return ret;
    }

    protected static  void skipElement(final XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }

        // Example: starting on <A> in <A><B/></A>, the B start tag gives 2, the B end tag gives 1
        // and the A end tag gives 0, leaving the parser on </A>.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * An empty element returns "" with the parser already on its end tag. Otherwise the text is
     * trimmed and nextTag advances to the end tag.
     */
    protected static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText().trim();
            parser.nextTag();
        }
        return result;
    }

}
