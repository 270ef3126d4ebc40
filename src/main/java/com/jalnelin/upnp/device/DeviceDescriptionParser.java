/*
 * Downloads a UPnP device description over HTTP and fills a RendererDevice from it. parse starts
 * an asynchronous Volley GET and returns the same device object at once. When the body arrives,
 * parseXml walks root, specVersion, URLBase and the top-level device with nested recursive-descent
 * methods, writing fields, icons and services straight onto the device. Once parsing ends, the
 * device's listener is told through onDeviceAdded. Each nested method begins with require on its
 * own start tag and returns on its matching end tag, so the caller's loop continues at the next
 * sibling.
 */
package com.jalnelin.upnp.device;

import android.content.Context;
import android.util.Xml;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalnelin.core.VastLogger;
import com.jalnelin.core.net.VolleyManager;
import com.jalnelin.upnp.control.device.IconInfo;
import com.jalnelin.upnp.control.device.RendererDevice;
import com.jalnelin.upnp.control.device.ServiceInfo;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeviceDescriptionParser {

    /**
     * The simple class name serves as the tag for every log line here.
     */
    private final String logTag = this.getClass().getSimpleName();
    /**
     * A null namespace: with namespace processing off, require and getAttributeValue match on the
     * raw names as written.
     */
    public static final String NO_NAMESPACE = null;

    private final Context context;
    private final String url;
    private final RendererDevice device;

    public DeviceDescriptionParser(Context context, String url, RendererDevice device){
        // Keeps the application context, which lives as long as the process, rather than the
        // caller's context, for use with the request queue.
        this.context = context.getApplicationContext();
        this.url = url;
        this.device = device;
    }


    /**
     * Queues the GET on the shared Volley queue and returns without waiting; the listeners run
     * later, when the request completes.
     */
    private void fetch(final String url){
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // parseXml catches its own parser errors, so the ready log and onDeviceAdded still
                // run for a malformed body, with whatever fields were set before the error.
                parseXml(response);
                VastLogger.logLogTagged(logTag, "Device ready: "+device.getFriendlyName() + ": "+url);
                device.getListener().onDeviceAdded(device);
            }
        };

        // A failed request calls no listener, so onDeviceAdded is not reached for this device.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {}
        };

        StringRequest request = new StringRequest(Request.Method.GET,
                url,
                responseListener,
                errorListener) {
            @Override
            public Request.Priority getPriority() {
                // Low priority lets queued requests of higher priority go first.
                return Request.Priority.LOW;
            }
        };

        VolleyManager.getInstance(this.context)
                .addToRequestQueue(request);
    }

    private void parseRoot(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Throws unless the first element is root; parseXml logs that and stops, leaving the
        // device unfilled.
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "root");
        // Read from root's own start tag; a missing attribute gives null.
        this.device.namespace = parser.getAttributeValue(NO_NAMESPACE, "xmlns");
        this.device.configId = parser.getAttributeValue(NO_NAMESPACE, "configId");

        // Every loop below has this shape: the START_TAG check steps over text between elements,
        // and the END_TAG that ends the loop is this element's own, because each child handler
        // returns on the child's end tag.
        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }
            String name = parser.getName();

            if("specVersion".equals(name)){
                parseSpecVersion(parser);
            }
            else if("URLBase".equals(name)){
                this.device.urlBase = DescriptionXmlUtil.readElementText(parser, "URLBase", NO_NAMESPACE);
            }
            else if("device".equals(name)){
                parseDevice(parser);
            }
            else {
                // Any other root child is skipped whole, subtree included.
                DescriptionXmlUtil.skipElement(parser);
            }
        }
    }

    private void parseXml(String response){
        XmlPullParser parser = Xml.newPullParser();
        try {
            // Namespace processing stays off so that root's xmlns declaration is an ordinary
            // attribute readable by name, and tags match with a null namespace.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(response));
            // Moves to the first start tag, skipping leading whitespace; parseRoot requires that
            // tag to be root.
            parser.nextTag();
            parseRoot(parser);
        } catch (XmlPullParserException e) {
            VastLogger.logErrorTagged(logTag, e.getLocalizedMessage());
        } catch (IOException e) {
            VastLogger.logErrorTagged(logTag, e.getLocalizedMessage());
        }
    }

    private void parseSpecVersion(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "specVersion");

        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }
            String name = parser.getName();

            if("major".equals(name)){
                // Version numbers are kept as strings, for example "1" and "0", with no numeric
                // check.
                this.device.majorVersion = DescriptionXmlUtil.readElementText(parser, "major", NO_NAMESPACE);
            }
            else if("minor".equals(name)){
                this.device.minorVersion = DescriptionXmlUtil.readElementText(parser, "minor", NO_NAMESPACE);
            }
            else {
                DescriptionXmlUtil.skipElement(parser);
            }
        }
    }

    private void parseDevice(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Only the top-level device is read. Its children are matched by name in any order, and a
        // repeated child overwrites the earlier value.
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "device");

        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }
            String name = parser.getName();

            if("deviceType".equals(name)){
                this.device.deviceType = DescriptionXmlUtil.readElementText(parser, "deviceType", NO_NAMESPACE);
            }
            else if("friendlyName".equals(name)){
                this.device.friendlyName = DescriptionXmlUtil.readElementText(parser, "friendlyName", NO_NAMESPACE);
            }
            else if("manufacturer".equals(name)){
                this.device.manufacturer = DescriptionXmlUtil.readElementText(parser, "manufacturer", NO_NAMESPACE);
            }
            else if("manufacturerURL".equals(name)){
                this.device.manufacturerUrl = DescriptionXmlUtil.readElementText(parser, "manufacturerURL", NO_NAMESPACE);
            }
            else if("modelDescription".equals(name)){
                this.device.modelDescription = DescriptionXmlUtil.readElementText(parser, "modelDescription", NO_NAMESPACE);
            }
            else if("modelName".equals(name)){
                this.device.modelName = DescriptionXmlUtil.readElementText(parser, "modelName", NO_NAMESPACE);
            }
            else if("modelNumber".equals(name)){
                this.device.modelNumber = DescriptionXmlUtil.readElementText(parser, "modelNumber", NO_NAMESPACE);
            }
            else if("modelURL".equals(name)){
                this.device.modelUrl = DescriptionXmlUtil.readElementText(parser, "modelURL", NO_NAMESPACE);
            }
            else if("serialNumber".equals(name)){
                this.device.serialNumber = DescriptionXmlUtil.readElementText(parser, "serialNumber", NO_NAMESPACE);
            }
            else if("UDN".equals(name)){
                this.device.udn = DescriptionXmlUtil.readElementText(parser, "UDN", NO_NAMESPACE);
            }
            else if("UPC".equals(name)){
                this.device.upc = DescriptionXmlUtil.readElementText(parser, "UPC", NO_NAMESPACE);
            }
            else if("iconList".equals(name)){
                // iconList and serviceList are handed to their own loops, which consume everything
                // up to their end tags.
                parseIconList(parser);
            }
            else if("serviceList".equals(name)){
                parseServiceList(parser);
            }
            else if("deviceList".equals(name)) {
                // Ignore it.
                DescriptionXmlUtil.skipElement(parser);
            }
            else if("presentationURL".equals(name)){
                this.device.presentationUrl = DescriptionXmlUtil.readElementText(parser, "presentationURL", NO_NAMESPACE);
            }
            else {
                DescriptionXmlUtil.skipElement(parser);
            }
        }
    }

    private void parseIconList(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "iconList");

        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }
            String name = parser.getName();

            if("icon".equals(name)){
                parseIcon(parser);
            }
            else {
                DescriptionXmlUtil.skipElement(parser);
            }
        }
    }

    private void parseIcon(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "icon");
        // A fresh IconInfo for each icon element; it is appended even if none of its children were
        // recognised.
        IconInfo iconInfo = new IconInfo();
        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }
            String name = parser.getName();

            if("mimetype".equals(name)){
                iconInfo.mimeType = DescriptionXmlUtil.readElementText(parser, "mimetype", NO_NAMESPACE);
            }
            else if("width".equals(name)){
                try {
                    // readElementText has already consumed the end tag before parseInt runs, so
                    // the parser stays in step either way. "48" stores 48, while a bad number such
                    // as "48px" leaves width as IconInfo initialised it.
                    iconInfo.width = Integer.parseInt(DescriptionXmlUtil.readElementText(parser, "width", NO_NAMESPACE));
                } catch (NumberFormatException e) { }
            }
            else if("height".equals(name)){
                try {
                    iconInfo.height = Integer.parseInt(DescriptionXmlUtil.readElementText(parser, "height", NO_NAMESPACE));
                } catch (NumberFormatException e) { }
            }
            else if("depth".equals(name)){
                try {
                    iconInfo.depth = Integer.parseInt(DescriptionXmlUtil.readElementText(parser, "depth", NO_NAMESPACE));
                } catch (NumberFormatException e) { }
            }
            else if("url".equals(name)){
                iconInfo.url = DescriptionXmlUtil.readElementText(parser, "url", NO_NAMESPACE);
            }
            else {
                DescriptionXmlUtil.skipElement(parser);
            }
        }
        // Icons accumulate in document order; parsing the same description again would append them
        // a second time.
        this.device.icons.add(iconInfo);
    }

    private void parseServiceList(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "serviceList");

        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }
            String name = parser.getName();

            if("service".equals(name)){
                parseService(parser);
            }
            else {
                DescriptionXmlUtil.skipElement(parser);
            }
        }
    }

    private void parseService(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "service");

        // One ServiceInfo for each service element, filled from its children; the control, event
        // and SCPD URLs are stored as written, without being joined to URLBase.
        ServiceInfo serviceInfo = new ServiceInfo();
        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }
            String name = parser.getName();

            if("serviceType".equals(name)){
                serviceInfo.serviceType = DescriptionXmlUtil.readElementText(parser, "serviceType", NO_NAMESPACE);
            }
            else if("serviceId".equals(name)){
                serviceInfo.serviceId = DescriptionXmlUtil.readElementText(parser, "serviceId", NO_NAMESPACE);
            }
            else if("SCPDURL".equals(name)){
                serviceInfo.scpdUrl = DescriptionXmlUtil.readElementText(parser, "SCPDURL", NO_NAMESPACE);
            }
            else if("controlURL".equals(name)){
                serviceInfo.controlUrl = DescriptionXmlUtil.readElementText(parser, "controlURL", NO_NAMESPACE);
            }
            else if("eventSubURL".equals(name)){
                serviceInfo.eventSubUrl = DescriptionXmlUtil.readElementText(parser, "eventSubURL", NO_NAMESPACE);
            }
            else {
                DescriptionXmlUtil.skipElement(parser);
            }
        }
        // Appended only after the service's closing tag is reached, so a parse error inside a
        // service drops that service.
        this.device.services.add(serviceInfo);
    }

    public RendererDevice parse(){
        // Returns before the description is fetched, so the device's fields are filled only by the
        // time onDeviceAdded fires.
        fetch(this.url);
        return this.device;
    }
}
