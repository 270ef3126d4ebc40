/*
 * Fetches an advanced JSON configuration in two asynchronous steps and hands it to a subclass.
 * load() preloads ServerConfig and asks it for the base config. From that result it reads the
 * ADVANCED_CONFIG_URL entry and queues an uncached POST to that URL on the shared Volley queue.
 * The reply goes to onConfigLoaded, and any Volley error goes to onConfigError.
 */
package com.jalnelin.config.remote;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalnelin.server.config.ServerConfig;
import com.jalnelin.util.Logger;
import com.jalnelin.core.net.VolleyManager;

import org.json.JSONObject;

public abstract class AdvancedConfigLoader {

    protected abstract void onConfigLoaded(JSONObject config);
    protected abstract void onConfigError();

    private Context context;

    public AdvancedConfigLoader(Context context) {
        this.context = context;
    }

    public void load() {

        ServerConfig.preload(context);
        ServerConfig.getConfig(context, new ServerConfig.ConfigResultListener() {
            @Override
            public void onResult(JSONObject configObj) {
                // A null base config ends load here, so no request is sent and neither callback
                // fires.
                if (configObj != null) {
                    // optString gives an empty string when the key is absent, and the request is
                    // still built and queued with that URL.
                    String advancedConfigUrl = configObj.optString("ADVANCED_CONFIG_URL");
                    Logger.logDebug("ADVANCED_CONFIG_URL: " + advancedConfigUrl);
                    // The null request object means no JSON body is sent.
                    JsonObjectRequest req = new JsonObjectRequest(
                            Request.Method.POST,
                            advancedConfigUrl,
                            (JSONObject) null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject json) {
                            Logger.logDebug(String.valueOf(json));
                            onConfigLoaded(json);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            onConfigError();
                        }
                    });
                    // Caching is off, so each load asks the server again instead of reusing a
                    // stored reply.
                    req.setShouldCache(false);
                    VolleyManager.getInstance(context).addToRequestQueue(req);
                }
            }
        });
    }
}
