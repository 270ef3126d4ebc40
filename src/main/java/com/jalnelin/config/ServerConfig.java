/*
 * Fetches a JSON configuration over HTTP and stores the playlist and ad base URLs, plus an expiry
 * window, in shared preferences through PrefsHelper. getPlaylistUrl is the entry point: it returns
 * a stored http URL at once and refreshes in the background, or it forces a fetch and then answers
 * from storage or with an error URL. fetchConfig does not touch the network when a fetch started
 * less than five minutes ago in this process (unless forced), or when the stored expiry window
 * still covers the current time. Static fields hold the config id, the URLs and the next refresh
 * time for the whole process.
 */
package com.jalnelin.config;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalnelin.core.VastLogger;
import com.jalnelin.core.net.VolleyManager;
import com.jalnelin.core.prefs.PrefsHelper;
import com.jalnelin.player.R;

import java.util.Date;

import org.json.JSONObject;

public class ServerConfig {
  /**
   * Epoch milliseconds before which non-forced fetches report success without doing anything; it
   * starts at zero, so the first call in a process always gets past this check.
   */
  private static long nextRefreshMillis = 0L;
  
  /**
   * Preference keys for the start and end, in epoch milliseconds, of the window during which the
   * stored configuration is reused instead of fetched.
   */
  private static String expiryStartKey = "com.jalnelin.vtnconfig.VtnServerConfig.__CONF_EXP_START_MILLIS";
  private static String expiryEndKey = "com.jalnelin.vtnconfig.VtnServerConfig.__CONF_EXP_END_MILLIS";
  /**
   * Config id sent as the query parameter and also used as the key of the object read from the
   * response; a non-empty string resource replaces it at fetch time.
   */
  private static String playerSdkConfigKey = "ANDROID_PLAYER_SDK_V1";
  private static String baseConfigUrl; // the vtn_playersdk_config_url setting, read at each fetch
  /**
   * Handed to onUrl when a forced fetch fails; it is rebuilt from the fetched base URL before each
   * request goes out.
   */
  private static String errorUrl = baseConfigUrl + "?config_id=ERROR&path=";
    
  public interface UrlCallback {
    void onUrl(String url);
  }

  interface ConfigCallback {
    void onSuccess();
    void onFailure();
  }
  
  /**
   * Runs a non-forced fetch and ignores the outcome, so it only refreshes stored values when
   * neither skip check applies.
   */
  private static void ensureConfig(Context context) {
    fetchConfig(context, new ConfigCallback() {
        @Override
        public void onSuccess() {}
        @Override
        public void onFailure() {}
      }, false);
  }

  /**
   * The callback may run synchronously, when a skip check applies, or later from a Volley
   * listener, so callers must handle both cases.
   */
  private static void fetchConfig(Context context, ConfigCallback callback, boolean force) {
    if(nextRefreshMillis >= System.currentTimeMillis() && !force) {
      callback.onSuccess();
      return;
    }
      
    // The slot is claimed before the request goes out, so non-forced calls in the next five
    // minutes skip even if this fetch fails. Example: a fetch started at 1,000,000 ms blocks them
    // until 1,300,000 ms.
    nextRefreshMillis = System.currentTimeMillis() + (5 * 60 * 1000L); // FETCHING SLOT
      
    // Both keys default to zero, so on a first run the end check fails and the request is made.
    // This window is checked for forced calls too, and a hit reports success without a request.
    if(PrefsHelper.getLong(context, expiryStartKey, 0L) < System.currentTimeMillis() && 
        PrefsHelper.getLong(context, expiryEndKey, 0L) > System.currentTimeMillis()) {
          VastLogger.logTraceTagged(
              "VtnServerConfig",
              "REUSING CACHED MEDIAPLATFORM SERVER CONFIGURATION " +
              "AT " + new Date() + ", " +
              "EXPIRY AT " + new Date(PrefsHelper.getLong(context, expiryEndKey, 0L))
            );
          callback.onSuccess();
          return;
      }

      VastLogger.logTraceTagged("VtnServerConfig", 
                                "UPDATING MEDIAPLATFORM SERVER CONFIGURATION AT " + new Date());
      
      String _tmpPlayerSdkConfigKey = null;
      if((_tmpPlayerSdkConfigKey = 
              context.getString(R.string.__vtn_playersdk_config_id)) != null &&
          !_tmpPlayerSdkConfigKey.equals("")) {

          playerSdkConfigKey = _tmpPlayerSdkConfigKey;
          VastLogger.logTrace("PLAYER SDK CONFIG ID: "+playerSdkConfigKey);
      }
    
      baseConfigUrl = context.getString(R.string.vtn_playersdk_config_url);
      errorUrl = baseConfigUrl + "?config_id=ERROR&path=";
      // Example: with the default id the URL ends in ?config_id=ANDROID_PLAYER_SDK_V1, and the
      // response must hold an object under that same key.
      String currUrl = baseConfigUrl + "?config_id=" + playerSdkConfigKey;
      JsonObjectRequest request;
      request = new JsonObjectRequest(Request.Method.GET, 
                currUrl, 
                (JSONObject)null, 
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                       handleResponse(response);
                    }

                    public void handleResponse(JSONObject response) {
                        VastLogger.logTraceTagged("VtnServerConfig", 
                                                  "MEDIAPLATFORM SERVER RESPONSE : " + response);
                        
                        // A missing or non-object entry leads to onFailure and leaves every stored
                        // value as it was.
                        JSONObject playerSdkConfig = response.optJSONObject(playerSdkConfigKey);
                        if(playerSdkConfig != null) {
                            VastLogger.logTraceTagged("VtnServerConfig", 
                                                      "MEDIAPLATFORM SERVER CONFIGURATION : " + playerSdkConfig);
                            
                            String playListBaseUrl = playerSdkConfig.optString("PLAYLIST_BASE_URL", "");
                            // Only values that start with http, in any letter case, replace the
                            // stored URL; an empty or other value keeps the previous one.
                            if(playListBaseUrl != null && 
                               !"".equals(playListBaseUrl)  &&
                               playListBaseUrl.toLowerCase().startsWith("http")) {
                                
                                  VastLogger.logTraceTagged("VtnServerConfig", 
                                                            "MEDIAPLATFORM SERVER CONFIGURATION PLAYLIST_BASE_URL : " + playListBaseUrl);
                                  PrefsHelper.putString(context, "PLAYLIST_BASE_URL", playListBaseUrl);
                            }
                            
                            String adBaseUrl = playerSdkConfig.optString("AD_BASE_URL", "");
                            if(adBaseUrl != null && 
                               !"".equals(adBaseUrl) && 
                                adBaseUrl.toLowerCase().startsWith("http")) {
                                
                                 VastLogger.logTraceTagged("VtnServerConfig",
                                                           "MEDIAPLATFORM SERVER CONFIGURATION AD_BASE_URL : " + adBaseUrl);
                                 PrefsHelper.putString(context, "AD_BASE_URL", adBaseUrl);
                            }

                            // Clamps to the range 600 to 21600 seconds, with 600 as the default.
                            // For example, 30 becomes 600, 86400 becomes 21600, and 3600 stays,
                            // which sets the end 3,600,000 ms after now.
                            int expSecs = Math.max(10 * 60,
                                                   Math.min(6 * 60 *60, playerSdkConfig.optInt("EXPIRY_IN_SECS", 10 * 60)));
                            if (expSecs < (10 * 60) || expSecs > (6 * 60 * 60)) {
                              VastLogger.logTraceTagged("VtnServerConfig", "INVALID EXPIRY_IN_SECS: " + expSecs);
                            } else {
                              long expStartMillis = System.currentTimeMillis();
                              long expEndMillis = System.currentTimeMillis() + (expSecs * 1000);
                              PrefsHelper.putLong(context, expiryStartKey, expStartMillis);
                              PrefsHelper.putLong(context, expiryEndKey, expEndMillis);
                              VastLogger.logTraceTagged(
                                                        "VtnServerConfig",
                                                        "EXPIRY AT: " + new Date(expEndMillis)
                                                       );
                            }
                            // Success is reported as soon as the config object exists, even when
                            // neither URL was accepted.
                            callback.onSuccess();
                            return;
                        }
                        VastLogger.logTraceTagged("VtnServerConfig", 
                                                  "INVALID MEDIAPLATFORM SERVER CONFIGURATION");
                        callback.onFailure();
                    }
                },        
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VastLogger.logTraceTagged("VtnServerConfig",
                                                  "UNABLE TO FETCH MEDIAPLATFORM SERVER CONFIGURATION");
                        callback.onFailure();
                    }
                });
        
          // Volley's DefaultRetryPolicy adds the timeout times the multiplier after each failure,
          // so the three attempts wait 20, 40 and 80 seconds.
          int jalnelinRequestTimeout = 20000;
          int jalnelinRequestRetryCount = 2;
          int jalnelinRequestBackoffMultiple = 1;
          request.setRetryPolicy(new DefaultRetryPolicy(jalnelinRequestTimeout,
                                                 jalnelinRequestRetryCount,
                                                 jalnelinRequestBackoffMultiple));	
        VolleyManager.getInstance(context).addToRequestQueue(request);
  }
  
  public static void getPlaylistUrl(final Context context, final UrlCallback callback) {
    String playListUrl = PrefsHelper.getString(context, "PLAYLIST_BASE_URL", "");
      
    if(playListUrl != null && 
            !"".equals(playListUrl) && 
            playListUrl.toLowerCase().startsWith("http")) {
        // The result of this background refresh is ignored; the caller gets the stored URL now,
        // even if the refresh later changes it.
        ensureConfig(context);
        callback.onUrl(playListUrl);
    } else {
        fetchConfig(context, new ConfigCallback() {
                @Override
                public void onSuccess() {
                  // The URL is read back from storage, so it is the empty default when no valid
                  // URL was ever saved, including when the expiry window skipped the request.
                  String url = PrefsHelper.getString(context, "PLAYLIST_BASE_URL", "");
                  callback.onUrl(url);
                }

                @Override
                public void onFailure() {
                  // Failure covers both a network error and a response without the config object.
                  callback.onUrl(errorUrl);
                }
              }, true);
    }
  }
}
