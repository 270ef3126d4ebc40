/*
 * Sends GetPositionInfo to a renderer's AVTransport service and turns the SOAP reply into eight
 * string fields. When onResponse receives reply text, it parses it with a namespace-aware pull
 * parser, walks down through Envelope, Body and the response element, and stores the text of each
 * known child. Subclasses implement onResult, which runs only after a whole reply has parsed, and
 * then read the stored values through the getters. A field keeps its earlier value unless the new
 * reply contains that tag.
 */
package com.jalnelin.upnp.avtransport.responses;

import com.jalnelin.core.VastLogger;
import com.jalnelin.upnp.control.device.RendererDevice;
import com.jalnelin.upnp.control.device.ServiceInfo;
import com.jalnelin.upnp.control.device.action.Action;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class PositionInfoAction extends Action {

    private String track;
    private String trackDuration;
    private String trackMetaData;
    private String trackUri;
    private String relTime;
    private String absTime;
    private String relCount;
    private String absCount;


    @Override
    protected void onResponse(String s) {
        // The base handling runs first; a null or empty reply is not parsed, so onResult does not
        // run for it.
        super.onResponse(s);
        if(s != null && s.length() > 0) {
            parseXml(s);
        }
    }

    /**
     * getName returns a constant, so reading it in a field initializer gives the same tag as any
     * later call.
     */
    private String logTag = getName();
    private RendererDevice device;
    private ServiceInfo service;

    public PositionInfoAction(RendererDevice device){
        super();
        this.device = device;
        this.service = device.findService("AVTransport");
    }

    @Override
    protected RendererDevice getDevice() {
        return this.device;
    }

    @Override
    protected ServiceInfo getService() {
        return this.service;
    }

    @Override
    protected String getName() {
        return "GetPositionInfo";
    }

    @Override
    protected HashMap<String, String> getArguments() {
        HashMap<String, String> map  = new HashMap<>();
        map.put("InstanceID","0");
        return map;
    }

    public String getTrack() {
        return track;
    }

    public String getTrackDuration() {
        return trackDuration;
    }

    public String getTrackMetaData() {
        return trackMetaData;
    }

    public String getTrackUri() {
        return trackUri;
    }

    public String getRelTime() {
        return relTime;
    }

    public String getAbsTime() {
        return absTime;
    }

    public String getRelCount() {
        return relCount;
    }

    public String getAbsCount() {
        return absCount;
    }

    private void parseXml(String response){
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            // Namespace processing makes getName return local names, so a prefixed s:Envelope
            // still matches "Envelope", and getPrefix supplies the prefix for the skip log.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new StringReader(response));
            // Moves to the document's first start tag, normally Envelope; parseResponse then steps
            // inside it.
            parser.nextTag();
            parseResponse(parser);
            // Reached only if parsing finished without an exception; a malformed reply is just
            // logged and onResult is not invoked for it.
            onResult(PositionInfoAction.this);
        } catch (XmlPullParserException e) {
            VastLogger.logErrorTagged(logTag, e.getLocalizedMessage());
        } catch (IOException e) {
            VastLogger.logErrorTagged(logTag, e.getLocalizedMessage());
        }
    }

    private void parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Each call consumes children until the END_TAG of the element it was entered on. Trace:
        // the first call starts on Envelope and meets Body, so it recurses; that call meets
        // GetPositionInfoResponse and recurses again; the innermost call reads Track, RelTime and
        // the other fields; each level then returns on its own closing tag.
        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }

            String prefix = parser.getPrefix();
            String name = parser.getName();

            if("Envelope".equals(name) || "Body".equals(name) ||
                    (getName()+"Response").equals(name)){
                parseResponse(parser);
            }
            else if("Track".equals(name)){
                // readText leaves the parser on this element's END_TAG, so the loop's next() moves
                // on to the following sibling; an empty element stores "", while an absent one
                // leaves the field unchanged.
                track = SoapXmlUtil.readText(parser);
            }
            else if("TrackDuration".equals(name)){
                trackDuration = SoapXmlUtil.readText(parser);
            }
            else if("TrackMetaData".equals(name)){
                trackMetaData = SoapXmlUtil.readText(parser);
            }
            else if("TrackURI".equals(name)){
                trackUri = SoapXmlUtil.readText(parser);
            }
            else if("RelTime".equals(name)){
                relTime = SoapXmlUtil.readText(parser);
            }
            else if("AbsTime".equals(name)){
                absTime = SoapXmlUtil.readText(parser);
            }
            else if("RelCount".equals(name)){
                relCount = SoapXmlUtil.readText(parser);
            }
            else if("AbsCount".equals(name)){
                absCount = SoapXmlUtil.readText(parser);
            }
            else {
                VastLogger.logVerboseTagged(logTag, "TAG SKIPPED: prefix: "+prefix+ ", name: "+name);
                SoapXmlUtil.skipElement(parser);
            }
        }
    }

    public abstract void onResult(PositionInfoAction action);
}
