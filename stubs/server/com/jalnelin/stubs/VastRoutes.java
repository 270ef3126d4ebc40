package com.jalnelin.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Replacement VAST ad server, from stubs/data/vast.json: each ad as a VAST 3 document at
 * /vast/ad/NAME (inline, wrapper, or empty with only a root Error), its media files at
 * /vast/media/, its landing page at /vast/landing/NAME (what no ad names is not found), and its pings (impression, error with
 * [ERRORCODE]/[ERRORINFO], tracking events, click tracking, AdProcessStart) at
 * /vast/ping/NAME/EVENT, recorded with their query like every request.
 */
public class VastRoutes {

    VastRoutes(final ReplacementServer server) throws Exception {
        final JSONObject vast = server.data("vast.json");
        server.route("/vast/ad/", request -> {
            String name = request.path.substring("/vast/ad/".length());
            JSONObject ad = vast.getJSONObject("ads").optJSONObject(name);
            return ad == null ? null : ReplacementServer.Reply.text(200, "application/xml; charset=utf-8",
                    document(server.base, vast.getJSONArray("events"), name, ad));
        });
        server.route("/vast/ping/", request -> ReplacementServer.Reply.text(200, "text/plain", ""));
        // Every media file listed in vast.json gets the same short text body under the video/mp4
        // type, which is not playable video, unlike a real ad server, which serves the video file
        // itself.
        server.route("/vast/media/", request -> hasMedia(vast, server.base + request.path)
                ? ReplacementServer.Reply.text(200, "video/mp4", "placeholder media") : null);
        server.route("/vast/landing/", request -> vast.getJSONObject("ads").has(request.path.substring("/vast/landing/".length()))
                ? ReplacementServer.Reply.text(200, "text/html; charset=utf-8", "<html><body>Advertiser page</body></html>") : null);
    }

    /** Whether an ad of vast.json names this media file. */
    private static boolean hasMedia(JSONObject vast, String url) throws Exception {
        JSONObject ads = vast.getJSONObject("ads");
        for (java.util.Iterator<String> names = ads.keys(); names.hasNext(); ) {
            JSONArray media = ads.getJSONObject(names.next()).optJSONArray("media");
            for (int i = 0; media != null && i < media.length(); i++) {
                if (media.getJSONObject(i).getString("url").equals(url)) return true;
            }
        }
        return false;
    }

    /**
     * Fills a playlist's ad slots ("preroll", "postroll") with this server's ad tags (URL-encoded,
     * as playlists carry them): -Dvast.SLOT=NAME names the ad of every video, else the video's entry
     * in slots; a slot with no ad stays empty.
     */
    static void fillSlots(ReplacementServer server, String videoKey, JSONObject ads) throws Exception {
        JSONObject vast = server.data("vast.json");
        JSONObject slots = vast.getJSONObject("slots").optJSONObject(videoKey);
        for (String slot : new String[] {"preroll", "postroll"}) {
            String name = System.getProperty("vast." + slot, slots == null ? "" : slots.optString(slot));
            if (name.isEmpty()) continue;
            ads.put(slot, new JSONObject().put("format", "url")
                    .put("source", URLEncoder.encode(String.format(vast.getString("tag"), name), "UTF-8")));
        }
    }

    static String document(String base, JSONArray events, String name, JSONObject ad) throws Exception {
        String ping = base + "/vast/ping/" + name + "/";
        String error = "<Error>" + url(ping + "error?code=[ERRORCODE]&info=[ERRORINFO]") + "</Error>";
        if (ad.optBoolean("empty")) return "<VAST version=\"3.0\">" + error + "</VAST>";
        boolean wrapper = ad.has("wrapper");
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"3.0\">\n<Ad id=\"")
                .append(name).append("\">").append(wrapper ? "<Wrapper>" : "<InLine>").append("<AdSystem>Replacement</AdSystem>");
        if (wrapper) x.append("<VASTAdTagURI>").append(url(base + "/vast/ad/" + ad.getString("wrapper"))).append("</VASTAdTagURI>");
        if (ad.has("title")) x.append("<AdTitle>").append(ad.getString("title")).append("</AdTitle>");
        x.append("<Impression>").append(url(ping + "impression")).append("</Impression>").append(error);
        x.append("<Creatives><Creative id=\"c-").append(name).append("\"><Linear")
                .append(ad.has("skipoffset") ? " skipoffset=\"" + ad.getString("skipoffset") + "\">" : ">");
        if (ad.has("duration")) x.append("<Duration>").append(ad.getString("duration")).append("</Duration>");
        x.append("<TrackingEvents>");
        for (int i = 0; i < events.length(); i++) {
            x.append("<Tracking event=\"").append(events.getString(i)).append("\">").append(url(ping + events.getString(i))).append("</Tracking>");
        }
        x.append("</TrackingEvents><VideoClicks>");
        if (!wrapper) x.append("<ClickThrough>").append(url(base + "/vast/landing/" + name)).append("</ClickThrough>");
        x.append("<ClickTracking>").append(url(ping + "click")).append("</ClickTracking></VideoClicks>");
        JSONArray media = ad.optJSONArray("media");
        if (media != null) {
            x.append("<MediaFiles>");
            for (int i = 0; i < media.length(); i++) {
                JSONObject m = media.getJSONObject(i);
                x.append("\n<MediaFile delivery=\"progressive\" width=\"1280\" height=\"720\" type=\"").append(m.getString("type"))
                        .append(m.has("apiFramework") ? "\" apiFramework=\"" + m.getString("apiFramework") : "")
                        .append("\">").append(url(m.getString("url"))).append("</MediaFile>");
            }
            x.append("</MediaFiles>");
        }
        x.append("</Linear></Creative></Creatives>\n<Extensions><Extension><AdProcessStart>").append(url(ping + "process"))
                .append("</AdProcessStart><Viewability>").append(url(ping + "viewable"))
                .append("</Viewability><CompanionAds><Companion width=\"300\" height=\"250\"/></CompanionAds></Extension></Extensions>")
                .append(wrapper ? "</Wrapper>" : "</InLine>").append("</Ad>\n</VAST>\n");
        return x.toString();
    }

    /** A URL as VAST servers often send it: in CDATA, on lines of its own. */
    private static String url(String url) {
        return "\n  <![CDATA[" + url + "]]>\n";
    }
}
