/*
 * Fetches a VAST tag through Volley and hands the response to VastParser. The constructor
 * substitutes timestamp and cache-buster macros in the tag URL and sends the request at once, so
 * creating the object starts the load. With doNotTrack the request is a GET with no parameters,
 * and a failure reports EC_331. Otherwise it is a POST carrying the caller's data plus device
 * info, and a failure reports EC_131.
 */
package com.jalnelin.ads.vast;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalnelin.vast.parser.VastParser;
import com.jalnelin.core.DeviceInfoCollector;
import com.jalnelin.core.VastErrorCode;
import com.jalnelin.core.VastLogger;
import com.jalnelin.core.net.VolleyManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class VastLoader {

	private VastParser vastParser;
	private final String logTag = getClass().getSimpleName();

	private Context context;
	private VastRequestSettings settings;

	private VastLoadListener listener;

	public VastLoader(Context context, String vastTag, VastRequestSettings settings,
			HashMap<String, String> postData, VastLoadListener listener) {

		this.context = context;
		this.settings = settings;
		this.listener = listener;

		String vastTagProcessed = vastTag; 

		try {
			if (vastTagProcessed != null) {
				// The timestamp is whole seconds since the epoch.
				long timestamp = System.currentTimeMillis() / 1000;
				String[] timestamps = new String[] { "${TIMESTAMP}", "${timestamp}",
						"${timeStamp}", "${TimeStamp}", "[TIMESTAMP]", "[timestamp]",
						"[timeStamp]", "[TimeStamp]", "{TIMESTAMP}", "{timestamp}",
						"{timeStamp}", "{TimeStamp}" };
				for (int i = 0, n = timestamps.length; i < n; i++) {
					vastTagProcessed = vastTagProcessed.replace(timestamps[i],
							String.valueOf(timestamp));
					// Also replace the URL-encoded form of the macro
					try {
						// The encoded forms cover tags that are already URL-escaped; for example,
						// "[TIMESTAMP]" appears as "%5BTIMESTAMP%5D".
						String tsURLEnc = URLEncoder.encode(timestamps[i], "UTF-8");
						vastTagProcessed = vastTagProcessed.replace(tsURLEnc,
								String.valueOf(timestamp));
					} catch (UnsupportedEncodingException e) {
						continue;
					}
				}
				// cache buster macros
				String[] cacheBusterArr = { "[CACHEBUSTER]", "[cachebuster]",
						"[cacheBuster]", "[Cachebuster]", "[CacheBuster]", "[RANDOM]",
						"[random]", "[Random]", "[RANDNUM]", "[randnum]", "[randNum]",
						"[Randnum]", "[RandNum]" };
				// One random value below 10,000,000 is shared by every cache-buster macro in the
				// URL.
				String cacheBusterValue = String
						.valueOf((long) (Math.random() * 1E07));
				for (int i = 0, x = cacheBusterArr.length; i < x; i++) {
					vastTagProcessed = vastTagProcessed.replace(cacheBusterArr[i],
							cacheBusterValue);
					try {
						String tsURLEnc = URLEncoder.encode(cacheBusterArr[i], "UTF-8");
						vastTagProcessed = vastTagProcessed.replace(tsURLEnc,
								cacheBusterValue);
					} catch (UnsupportedEncodingException e) {
						continue;
					}
				}
			}
		} catch (Exception e) {
			// keep the url as processed so far
		}

		VastLogger.logTrace("VAST tag url: " + vastTagProcessed);

		sendRequest(vastTagProcessed, postData);
	}

	private void sendRequest(String requestUrl, final HashMap<String, String> postData) {

		int reqMethod = settings.doNotTrack ? Request.Method.GET : Request.Method.POST;

		StringRequest stringRequest = new StringRequest(reqMethod, requestUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						VastLogger.logDebugTagged(logTag, "<<< Server response received");

						// Each response gets a new parser built with the same context, settings
						// and listener.
						vastParser = new VastParser(context, settings, listener);
						vastParser.parse(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						VastError vastError = VastError
								.fromErrorCode(settings.doNotTrack ? VastErrorCode.EC_331
										: VastErrorCode.EC_131);
						// The Volley message is attached, and so is the HTTP status when the
						// server answered; when no response came back, the status stays at -1.
						vastError.setMessage(error.getMessage());
						if (error.networkResponse != null) {
							vastError.setStatusCode(error.networkResponse.statusCode);
						}
						VastLogger.logErrorTagged("VASTLoader", "<<< onErrorResponse: "
								+ vastError);
						listener.onError(vastError);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// With doNotTrack no data is sent. Otherwise the caller's map itself receives the
				// device info entries, which overwrite any caller keys of the same name.
				Map<String, String> tmpPostData = ((settings.doNotTrack || (postData == null)) ? new HashMap<String, String>()
						: postData);
				if (tmpPostData == null) {
					tmpPostData = new HashMap<String, String>();
				}
				if (tmpPostData != null && !settings.doNotTrack) {
					VastLogger.logVerboseTagged("VASTLoader POST_USER_DATA",
							String.valueOf(tmpPostData));
					DeviceInfoCollector collector = new DeviceInfoCollector(context);
					HashMap<String, String> deviceInfo = collector.collect();
					if (deviceInfo != null) {
						tmpPostData.putAll(deviceInfo);
					}
					VastLogger.logVerboseTagged("VASTLoader POST_DATA",
							String.valueOf(tmpPostData));
				}
				return tmpPostData;
			}
		};

		// Volley's shared queue runs the request asynchronously, so the constructor returns before
		// either callback fires.
		VolleyManager.getInstance(context).addToRequestQueue(stringRequest);
	}

}
