/*
 * Sends GetTransportInfo to a renderer's AVTransport service and parses the SOAP reply with the
 * same recursive pull-parser walk as the position query. Non-empty reply text goes through
 * parseXml, which stores CurrentTransportState, CurrentTransportStatus and CurrentSpeed and then
 * calls the subclass's onResult. Only the state has a public getter.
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

public abstract class TransportInfoAction extends Action {

    private String currentTransportState;
    private String currentTransportStatus;
    private String currentSpeed;

    @Override
    protected void onResponse(String s) {
        super.onResponse(s);
        // A null or empty reply is not parsed, so onResult does not run for it.
        if(s != null && s.length() > 0) {
            parseXml(s);
        }
    }

    private boolean success = true;
    /**
     * getName is a constant, so the tag is fixed even though this initializer runs before the
     * constructor body.
     */
    private String logTag = getName();
    private RendererDevice device;
    private ServiceInfo service;

    public TransportInfoAction(RendererDevice device){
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
        return "GetTransportInfo";
    }

    @Override
    protected HashMap<String, String> getArguments() {
        HashMap<String, String> map  = new HashMap<>();
        map.put("InstanceID","0");
        return map;
    }

    @Override
    public boolean isEnabled() {
        return success;
    }

    public String getCurrentTransportState(){
        return this.currentTransportState;
    }

    private void parseXml(String response){
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new StringReader(response));
            parser.nextTag();
            parseResponse(parser);
            // Parse errors are only logged; onResult fires only for a reply that parsed to the
            // end.
            onResult(TransportInfoAction.this);
        } catch (XmlPullParserException e) {
            VastLogger.logErrorTagged(logTag, e.getLocalizedMessage());
        } catch (IOException e) {
            VastLogger.logErrorTagged(logTag, e.getLocalizedMessage());
        }
    }

    private void parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Returns on the END_TAG of the element the call was entered on. Envelope, Body and
        // GetTransportInfoResponse each cause one nested call, so the state fields are read at the
        // innermost level.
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
            else if("CurrentTransportState".equals(name)){
                // readText ends on this element's END_TAG; an empty element gives "", and a
                // missing one leaves the earlier value in place.
                currentTransportState = SoapXmlUtil.readText(parser);
            }
            else if("CurrentTransportStatus".equals(name)){
                currentTransportStatus = SoapXmlUtil.readText(parser);
            }
            else if("CurrentSpeed".equals(name)){
                currentSpeed = SoapXmlUtil.readText(parser);
            }
            else {
                VastLogger.logVerboseTagged(logTag, "TAG SKIPPED: prefix: "+prefix+ ", name: "+name);
                // Any other element is skipped whole, subtree included, so the loop resumes at the
                // next sibling.
                SoapXmlUtil.skipElement(parser);
            }
        }
    }

    public abstract void onResult(TransportInfoAction action);
}
