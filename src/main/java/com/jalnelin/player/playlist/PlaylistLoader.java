/*
 * Fetches a playlist by POSTing user parameters and device information to a server URL, then
 * reports a parsed Playlist or a VastError to the callback. The constructor asks ServerConfig for
 * the base URL, and the request is built and queued only when that URL callback arrives.
 * buildRequest merges the form data and sendRequest queues a high-priority Volley StringRequest
 * with its own retry policy. A response counts as success only when it parses as JSON with a
 * "media" object; transport failures and bad content alike become EC_900 errors with details.
 */
package com.jalnelin.player.playlist;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalnelin.common.UrlParamsBuilder;
import com.jalnelin.config.ServerConfig;
import com.jalnelin.core.DeviceInfoCollector;
import com.jalnelin.ads.vast.VastError;
import com.jalnelin.core.VastErrorCode;
import com.jalnelin.core.VastLogger;
import com.jalnelin.core.net.VolleyManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistLoader {

   private PlaylistCallback listener;

   private final UrlParamsBuilder userData;

   private final String urlSuffix;

   private Context context;

   private final String tag = getClass().getSimpleName();

   /**
    * Constructing the loader starts the load; there is no separate start call.
    */
   public PlaylistLoader(Context context, 
                         String urlSuffix, 
                         UrlParamsBuilder userData,
                         PlaylistCallback listener) {
      this.context = context;
      this.urlSuffix = urlSuffix;
      this.userData = userData;
      this.listener = listener;
      ServerConfig.getPlaylistUrl(this.context,
                                  new ServerConfig.UrlCallback() {
                                     @Override
                                     public void onUrl(String url) {
                                        buildRequest(url);
                                     }
                                  });
   }

   private void buildRequest(String url) {

      // The suffix is appended as is, with no separator added; null leaves the base URL unchanged.
      if (urlSuffix != null) {
         url += urlSuffix;
      }

      // Later puts overwrite earlier keys, so device data wins over user parameters with the same
      // name, and vtn_playlist_version is set to "3.1" last.
      Map<String, String> postData = new HashMap<String, String>();

      if (this.userData != null && this.userData.params != null) {
         postData.putAll(this.userData.params);
      }

      VastLogger.logVerbose("POST_USER_DATA: " + postData);

      HashMap<String, String> deviceData = (new DeviceInfoCollector(this.context)).collect();
      if (deviceData != null) {
         postData.putAll(deviceData);
      }

      VastLogger.logVerbose("POST_DATA: " + postData);

      postData.put("vtn_playlist_version", "3.1");

      sendRequest(url, postData);

   }

   /**
    * Exactly one listener call is made per response: the success path returns early, and every
    * other path falls through to onPlaylistError.
    */
   private void sendRequest(String url, final Map<String, String> postDataMap) {

      VastLogger.logTraceTagged(tag, "loadPlaylist >>> " + url);

      StringRequest postRequest = new StringRequest(Request.Method.POST,
                                                               url,
                                                               new Response.Listener<String>() {
                                                                  @Override
                                                                  public void onResponse(String response) {
                                                                     VastLogger.logVerboseTagged(tag,
                                                                                                 String.valueOf(response));
                                                                     JSONObject jobj = null;

                                                                     // Keeps the parser's message so the error detail can
                                                                     // explain why the body was not JSON.
                                                                     String jsonError = null;

                                                                     try {
                                                                        jobj = new JSONObject(response);
                                                                     } catch (JSONException e) {
                                                                        jsonError = e.getLocalizedMessage();
                                                                     }

                                                                     VastError error = null;

                                                                     if (jobj != null) {

                                                                        VastLogger.logTraceTagged(tag,
                                                                                                  "loadPlaylist <<< Response received");

                                                                        JSONObject json2 = jobj.optJSONObject("media");

                                                                        if (json2 != null) {
                                                                           // The parser receives the top-level object, not just
                                                                           // the "media" object tested above.
                                                                           Playlist playlist = (new MediaJsonParser(jobj)).parse();
                                                                           listener.onPlaylistLoaded(playlist);
                                                                           return;
                                                                        }

                                                                        // Detail defaults to "No item found" and is replaced
                                                                        // by the "type" string of an "error" object when the
                                                                        // server sends one.
                                                                        error = VastError.fromErrorCode(VastErrorCode.EC_900)
                                                                                            .setDetails("No item found");

                                                                        json2 = jobj.optJSONObject("error");
                                                                        if (json2 != null) {
                                                                           error.setDetails(json2.optString("type"));
                                                                        }

                                                                     } else {
                                                                        VastLogger.logTraceTagged(tag,
                                                                                                  "loadPlaylist <<< Error Response: Unable to parse playlist");

                                                                        // The exception message may be null, so a fixed text
                                                                        // is used then.
                                                                        if (jsonError == null) {
                                                                           jsonError = "Unable to parse playlist";
                                                                        }

                                                                        error = VastError.fromErrorCode(VastErrorCode.EC_900)
                                                                                            .setDetails(jsonError);

                                                                     }

                                                                     listener.onPlaylistError(error);

                                                                  }
                                                               },
                                                               new Response.ErrorListener() {
                                                                  @Override
                                                                  public void onErrorResponse(VolleyError error) {
                                                                     VastLogger.logTraceTagged(tag,
                                                                                               "loadPlaylist <<< Error Response: " + error);
                                                                     listener.onPlaylistError(VastError.fromErrorCode(VastErrorCode.EC_900)
                                                                                                                 .setDetails(error.getMessage()));
                                                                  }
                                                               }) {
                                                               @Override
                                                               protected Map<String, String> getParams() {

                                                                  if (postDataMap != null) {

                                                                     return postDataMap;
                                                                  }

                                                                  return new HashMap<String, String>();
                                                               }

                                                               @Override
                                                               public Request.Priority getPriority() {
                                                                  // HIGH priority lets this request leave Volley's
                                                                  // queue before normal-priority requests.
                                                                  return Request.Priority.HIGH;
                                                               }
                                                            };

      // Initial timeout 10000 ms, up to 2 retries (3 attempts); with the default multiplier of 1
      // each retry adds the current timeout, giving 10 s, 20 s, then 40 s.
      postRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                                                              2,
                                                              DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      VolleyManager.getInstance(context).addToRequestQueue(postRequest);

   }

}
