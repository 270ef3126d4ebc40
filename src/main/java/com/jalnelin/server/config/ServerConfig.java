/*
 * Fetches a remote configuration, stores one string value from it in SharedPrefs and hands that
 * value to callers parsed as a JSONObject. getConfig returns the stored copy at once and triggers
 * a non-forced background refresh. When nothing usable is stored, it forces a fetch and answers
 * from SharedPrefs once the fetch finishes. fetchConfig is gated twice: an in-memory five-minute
 * throttle that forced calls skip, and a persisted validity window whose start and end are saved
 * after each accepted response. The response is read under the configId section, where the value
 * at the resource-derived config key is stored and EXPIRY_IN_SECS sets the next window.
 */
package com.jalnelin.server.config;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalnelin.resources.AppResources;
import com.jalnelin.util.Logger;
import com.jalnelin.util.prefs.SharedPrefs;
import com.jalnelin.core.net.VolleyManager;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfig {


    /**
     * fetchConfig reports its outcome through this; each of its paths ends in one call to either
     * onSuccess or onFailure.
     */
    interface FetchCallback {

        void onSuccess();

        void onFailure();

    }

    /**
     * getConfig passes an empty object instead of null after a parse error or a failed fetch. With
     * a null Context, the listener is not called at all.
     */
    public interface ConfigResultListener {

        void onResult(JSONObject configObj);

    }

    /**
     * Both keys hold epoch milliseconds, for when the last accepted response arrived and when it
     * expires.
     */
    private static String expiryStartKey = "app.frames21.VtnServerConfig.__CONF_EXP_START_MILLIS";
    private static String expiryEndKey = "app.frames21.VtnServerConfig.__CONF_EXP_END_MILLIS";
    /**
     * Sent as the config_id query parameter and also used as the name of the section read from the
     * response.
     */
    private static String configId = "ANDROID_APP_OTT_V1";

    /**
     * Lives only in process memory. It starts at 0, so the first call after process start always
     * passes the throttle.
     */
    private static long nextAllowedFetchMillis = 0;

    public static void preload(final Context context) {
        prefetchConfig(context);
    }

    private static void fetchConfig(final Context context, final FetchCallback callback, final boolean forced) {

        // Example: a non-forced call at 10:00 sets the gate to 10:05. Another non-forced call at
        // 10:03 then reports success without reading prefs or making a request.
        if (nextAllowedFetchMillis >= System.currentTimeMillis() && !forced) {
            callback.onSuccess();
            return;
        }

        // Set before the request is made, so the throttle also applies when the request later
        // fails.
        nextAllowedFetchMillis = System.currentTimeMillis() + 5 * 60 * 1000;

        final long configStart = SharedPrefs.getLong(context, expiryStartKey, 0L);
        final long configEnd = SharedPrefs.getLong(context, expiryEndKey, 0L);

        // The persisted window survives restarts. Both values default to 0, so with nothing stored
        // a request is made. Forced calls also go through this check, so a still-valid window
        // answers them without a request.
        if (configStart < System.currentTimeMillis() && configEnd > System.currentTimeMillis()) {

            Logger.logTrace("VtnServerConfig", "REUSING CACHED JALNELIN SERVER CONFIGURATION AT " + new Date() + ", EXPIRY AT " + new Date(configEnd));

            callback.onSuccess();

        } else {

            Logger.logTrace("VtnServerConfig", "UPDATING JALNELIN SERVER CONFIGURATION AT " + new Date());

            final String url = getConfigUrl(context) + "?config_id=" + configId;

            Logger.logTrace("ServerConfig url: " + url);

            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    Logger.logTrace("VtnServerConfig", "JALNELIN SERVER RESPONSE : " + response);

                    JSONObject config = response.optJSONObject(configId);

                    if (config != null) {

                        Logger.logTrace("VtnServerConfig", "JALNELIN SERVER CONFIGURATION : " + config);

                        // The key name comes from a string resource. An absent or empty value
                        // leaves the previously stored string in place.
                        String appConfigUrl = config.optString(getConfigKey(context), "");

                        if (appConfigUrl != null && !"".equals(appConfigUrl)) {

                            Logger.logTrace("VtnServerConfig", "JALNELIN SERVER CONFIGURATION APP_21FRAMES_CONFIG : " + appConfigUrl);

                            SharedPrefs.putString(context, getConfigKey(context), appConfigUrl);

                        }

                        // Clamps the value to 600–21600 seconds, with 600 when the key is missing.
                        // For example, 60 becomes 600 and 86400 becomes 21600, and the largest
                        // value times 1000 still fits in an int.
                        int expiresInSecs = Math.max(600, Math.min(21600, config.optInt("EXPIRY_IN_SECS", 600)));

                        if (expiresInSecs >= 600 && expiresInSecs <= 6 * 60 * 60) {

                            final long configStart = System.currentTimeMillis();
                            final long configEnd = System.currentTimeMillis() + expiresInSecs * 1000;
                            SharedPrefs.putLong(context, expiryStartKey, configStart);
                            SharedPrefs.putLong(context, expiryEndKey, configEnd);
                            Logger.logTrace("VtnServerConfig", "EXPIRY AT: " + new Date(configEnd));


                        } else {
                            Logger.logTrace("VtnServerConfig", "INVALID EXPIRY_IN_SECS: " + expiresInSecs);
                        }

                        // Success is reported even when the config-key value was missing, and
                        // callers then read whatever was stored before.
                        callback.onSuccess();

                    } else {

                        Logger.logTrace("VtnServerConfig", "INVALID JALNELIN SERVER CONFIGURATION");
                        callback.onFailure();

                    }

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.logTrace("VtnServerConfig", "UNABLE TO FETCH JALNELIN SERVER CONFIGURATION: " + error.getMessage());
                    callback.onFailure();
                }
            });

            // 20-second timeout, 2 retries and backoff multiplier 1.0, so each retry keeps the
            // same 20-second timeout.
            int MY_SOCKET_TIMEOUT_MS = 20000;
            request.setRetryPolicy(new DefaultRetryPolicy(
                    MY_SOCKET_TIMEOUT_MS,
                    2,
                    1.0f));

            // Volley's response cache is disabled, so a request that passes both gates reaches the
            // network.
            request.setShouldCache(false);

            VolleyManager.getInstance(context).addToRequestQueue(request);

        }
    }

    public static void getConfig(final Context context, final ConfigResultListener listener) {

        if (context == null)
            return;

        String loadedConfig = SharedPrefs.getString(context, getConfigKey(context), "");

        // A stored JSON object is passed to the listener straight away while a non-forced refresh
        // runs in the background. A JSON parse error yields an empty object.
        if (loadedConfig != null && !"".equals(loadedConfig) && loadedConfig.trim().startsWith("{")) {
            prefetchConfig(context);

            try {

                listener.onResult(new JSONObject(loadedConfig));

            } catch (JSONException e) {
                Logger.logError(e.getMessage());
                listener.onResult(new JSONObject());
            }

        } else {
            // With nothing usable stored, the fetch is forced past the throttle. The callback
            // re-reads the key afterwards, and an empty stored string fails to parse, so the
            // listener gets an empty object.
            fetchConfig(context, new FetchCallback() {
                @Override
                public void onSuccess() {
                    String loadedConfig = SharedPrefs.getString(context, getConfigKey(context), "");
                    try {

                        listener.onResult(new JSONObject(loadedConfig));

                    } catch (JSONException e) {
                        Logger.logError(e.getMessage());
                        listener.onResult(new JSONObject());
                    }
                }

                @Override
                public void onFailure() {
                    listener.onResult(new JSONObject());
                }

            }, true);
        }
    }

    /**
     * Returns "" for a null Context; otherwise returns the endpoint resource, to which fetchConfig
     * appends the config_id query.
     */
    private static String getConfigUrl(final Context context) {
        if (context == null) return "";
        return context.getString(AppResources.StringIds.configUrl);
    }

    /**
     * The returned name serves as both the SharedPrefs key and the field looked up in the response
     * section.
     */
    private static String getConfigKey(final Context context) {
        if (context == null) return "";
        return context.getString(AppResources.StringIds.configKey);
    }

    /**
     * Non-forced fetch that ignores its outcome; its only effect is updating SharedPrefs.
     */
    private static void prefetchConfig(final Context context) {
        fetchConfig(context, new FetchCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure() {

            }
        }, false);
    }
}
