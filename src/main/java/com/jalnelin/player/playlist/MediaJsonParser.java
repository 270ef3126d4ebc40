/*
 * Turns one JSON document into a new Playlist. Parsing fills the "media", "beacons",
 * "player_settings" and "plugins" blocks in turn. The helpers write into the shared media field,
 * which parse sets before any of them runs, so they must not be called on their own. Under
 * "plugins", the tracker, ad plugin and cue point entries each read only the first element of
 * their "metadata" array. Absent or wrongly typed blocks are skipped rather than treated as
 * errors.
 */
package com.jalnelin.player.playlist;

import android.util.Base64;

import com.jalnelin.core.VastLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaJsonParser{
	private final JSONObject json;
	private String tag = getClass().getSimpleName();
	private Playlist media;
	
	public MediaJsonParser(JSONObject json){
		this.json = json;
	}
	
	/**
	 * Builds an ad slot only when its "format" is "url" in any case; the "source" is URL-decoded,
	 * so "a%2Fb+c" becomes "a/b c". Any other format leaves value unset, and the slot is dropped
	 * by returning null.
	 */
	private PlaylistTrigger parseMediaFile(String id, JSONObject e){
		if((id == null) || (e == null)){
			return null;
		}
		PlaylistTrigger file = new PlaylistTrigger();
		file.name = id;
		
		String f = e.optString("format");
		String s = e.optString("source");
		
		if((s != null)&&(f != null)&&("url".equalsIgnoreCase(f))){
			try {
				file.value = URLDecoder.decode(s, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				VastLogger.logErrorTagged(tag, e1.getLocalizedMessage());
			}
		}
		if((file.value == null) || (file.name == null)){
			return null;
		}
		return file;
	}
	private void parseMedia(JSONObject j){
		if(j == null){
			return;
		}
		// optString gives "" for a missing key, so absent text fields end up empty strings rather
		// than null, while missing numbers become 0.
		media.id = j.optLong("id", 0L);
		media.key = j.optString("key");
		media.title = j.optString("title");
		media.category = j.optString("category");
		media.keywords = j.optString("keywords");
		media.duration = j.optInt("duration", 0);
		media.mimeType = j.optString("mimeType");
		media.deliveryType = j.optString("deliveryType");
		media.streamType = j.optString("streamType");
		media.mediaURL = j.optString("mediaURL");
		media.posterURL = j.optString("posterURL");
		media.description = j.optString("description");
	}
	private void parseBeacons(JSONObject j){
		if(j == null){
			return;
		}
		// Each key is a beacon label whose value must be an array; keys holding any other type are
		// skipped.
		Iterator<String> keys = j.keys();
		while(keys.hasNext()) {
			String label = keys.next();
			JSONArray a = j.optJSONArray(label);
			if(a != null){
				for(int i=0; i<a.length(); i++){
					String s = a.optString(i);
					media.addBeacon(label, s);
				}
			}
		}
	}
	private PlaylistSettings parsePlayerSettings(JSONObject j){
		if(j == null){
			return null;
		}
		// Keys missing from the block take the defaults written here; for example, a block without
		// "autoPlay" yields false and one without "volume" yields 10.
		PlaylistSettings s = new PlaylistSettings();
		s.width = j.optInt("width", 0);
		s.height = j.optInt("height", 0);
		s.autoPlay = j.optBoolean("autoPlay", false);
		s.maxWrapperRedirects = j.optInt("maxWrapperRedirects", 4);
		s.timeOut = j.optInt("timeOut", 10);
		s.replayAds = j.optBoolean("replayAds", false);
		s.muted = j.optBoolean("muted", false);
		s.volume = j.optInt("volume", 10);
		s.playContent = j.optBoolean("playContent", false);
		
		JSONArray u = j.optJSONArray("userTrackingURL");
		if (u != null){
			for(int i=0; i<u.length(); i++){
				String url = u.optString(i);
				s.userTrackingUrls.add(url);
			}
		}
		return s;
	}
	/**
	 * The three plugin blocks are independent; a missing one does not stop the others.
	 */
	private void parsePlugins(JSONObject j){
		if(j == null){
			return;
		}
		parseTracker(j.optJSONObject("tracker"));
		parseAdPlugin(j.optJSONObject("adPlugin"));
		parseCuePoints(j.optJSONObject("cuePoints"));
	}
	private void parseTracker(JSONObject j){
		if(j == null){
			return;
		}
		JSONArray a = j.optJSONArray("metadata");
		if ((a != null)&&(a.length() > 0)){
			JSONObject i = a.optJSONObject(0);
			if(i != null){
				JSONObject p = i.optJSONObject("params");
				if(p != null){
					parseEvents(p.optJSONObject("events"));
				}
			}
		}
	}
	private void parseEvents(JSONObject e){
		if(e == null){
			return;
		}
		Iterator<String> keys = e.keys();
		while(keys.hasNext()) {
			String label = keys.next();
			JSONArray a = e.optJSONArray(label);
			if(a != null){
				for(int i=0; i<a.length(); i++){
					String s = a.optString(i);
					media.addEvent(label, s);
				}
			}
		}
	}
	private void parseAdPlugin(JSONObject j){
		if(j == null){
			return;
		}
		JSONArray a = j.optJSONArray("metadata");
		if ((a != null)&&(a.length() > 0)){
			JSONObject i = a.optJSONObject(0);
			if(i != null){
				JSONObject p = i.optJSONObject("params");
				if(p != null){
					parseAds(p.optJSONObject("ads"));
				}
			}
		}
	}
	private void parseAds(JSONObject e){
		if(e == null){
			return;
		}
		// Only these two slot names are read, and preroll is added before postroll, so the list
		// keeps that order.
		String adlist[] = new String[]{ "preroll", "postroll" };
		for(String id: adlist){
			PlaylistTrigger file = parseMediaFile(id, e.optJSONObject(id));
			if(file != null){
				media.ads.add(file);
			}
		}
	}
	private void parseCuePoints(JSONObject j){
		if(j == null){
			return;
		}
		JSONArray a = j.optJSONArray("metadata");
		if ((a != null)&&(a.length() > 0)){
			JSONObject i = a.optJSONObject(0);
			if(i != null){
				JSONObject p = i.optJSONObject("params");
				if(p != null){
					// settings are a Base64-encoded JSON document
					String settings = p.optString("settings");
					if(settings != null){
						// Flag 0 selects Base64's default alphabet. An absent "settings" gives "",
						// which decodes to an empty string that JSONObject rejects, so the error
						// is logged and no ad break is set.
						byte[] buff = Base64.decode(settings, 0);
						if(buff != null){
							try {
								String decoded = new String(buff, "UTF-8");
								JSONObject data = new JSONObject(decoded);
								parseAdBreak(data);
							} catch (UnsupportedEncodingException e) {
								VastLogger.logErrorTagged(tag, e.getLocalizedMessage());
							} catch (JSONException e) {
								VastLogger.logErrorTagged(tag, e.getLocalizedMessage());
							}
						}
					}
				}
			}
		}
	}
	private void parseAdBreak(JSONObject j){
		if(j == null){
			return;
		}
		PlaylistMedia ad = new PlaylistMedia();
		ad.adBreakNotificationUri = j.optString("adBreakNotificationURI");
		ad.adBreakRequest = j.optString("adBreakRequest");
		// A missing maxAdBreakDuration becomes 300; the other numbers default to 0, and
		// streamStatus is null when absent.
		ad.maxAdBreakDuration = j.optInt("maxAdBreakDuration", 300);
		ad.maxContinuousAdError = j.optInt("maxContinuousAdError");
		ad.videoId = j.optInt("videoID");
		ad.streamStatus = j.optJSONObject("streamStatus");
		media.adBreak = ad;
	}
	/**
	 * Returns null only for a null document; otherwise each call builds a fresh Playlist, even
	 * from an empty object.
	 */
	public Playlist parse(){
		if(json == null){
			return null;
		}
		this.media = new Playlist();
		
		JSONObject m = json.optJSONObject("media");
		parseMedia(m);
		
		JSONObject beacons = json.optJSONObject("beacons");
		parseBeacons(beacons);
		
		JSONObject player_settings = json.optJSONObject("player_settings");
		// An absent player_settings block keeps the default settings.
		if (player_settings != null) media.playerSettings = parsePlayerSettings(player_settings);
		
		JSONObject plugins = json.optJSONObject("plugins");
		parsePlugins(plugins);
		return media;
	}
}
