/*
 * Pull-parser helpers for the device description parser: read a single text element with its tags
 * checked, or skip a whole element.
 */
package com.jalnelin.upnp.device;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class DescriptionXmlUtil {

    protected static String readElementText(XmlPullParser parser, String tag, String namespace) throws IOException, XmlPullParserException {
        // Throws XmlPullParserException unless the parser sits on the named start tag. Afterwards
        // it requires the matching end tag, so an element that holds child elements instead of
        // text fails here. Example: <major>1</major> gives "1", and <URLBase/> gives "".
        parser.require(XmlPullParser.START_TAG, namespace, tag);
        String result = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, tag);
        return result;
    }

    protected static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if(parser.getEventType() != XmlPullParser.START_TAG){
            throw new IllegalStateException();
        }

        int depth = 1;
        while (depth != 0){
            switch(parser.next()){
                case XmlPullParser.START_TAG : depth++; break;
                case XmlPullParser.END_TAG : depth--; break;
            }
        }
    }

    protected static String readText(XmlPullParser parser)throws IOException, XmlPullParserException {
        String result = "";
        if(parser.next() == XmlPullParser.TEXT){
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }
}
