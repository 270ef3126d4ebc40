/*
 * Two pull-parser helpers for the AVTransport reply parsers: one skips a whole element, the other
 * reads an element's text.
 */
package com.jalnelin.upnp.avtransport.responses;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class SoapXmlUtil {

    protected static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if(parser.getEventType() != XmlPullParser.START_TAG){
            throw new IllegalStateException();
        }

        // Depth counts open elements; for <a><b/></a> it goes 1, 2, 1, 0, so the method stops on
        // a's END_TAG.
        int depth = 1;
        while (depth != 0){
            switch(parser.next()){
                case XmlPullParser.START_TAG : depth++; break;
                case XmlPullParser.END_TAG : depth--; break;
            }
        }
    }


    protected static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // For an element with no text, next() is already its END_TAG, so "" is returned and the
        // parser stays there.
        if(parser.next() == XmlPullParser.TEXT){
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }
}
