package com.jalnelin.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalnelin.app.cache.AppConfigCache;
import com.jalnelin.core.net.VolleyManager;
import com.jalnelin.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts params as a form to a URL of the advanced config, once the config has loaded, and hands
 * the JSON object of the reply to onResponse; an HTTP error or a body that is no JSON object ends
 * in onFailure.
 */
public abstract class ConfigFormRequest {

    protected final Context context;
    /**
     * getParams hands Volley this same map, not a copy, so every entry must be put before load.
     */
    protected final Map<String, String> params = new HashMap<String, String>();

    public ConfigFormRequest(Context context) {
        this.context = context;
    }

    /** Read when the config has loaded. */
    protected abstract String getUrl();

    protected abstract void onResponse(JSONObject response);

    protected abstract void onFailure();

    public void load() {
        // The request waits for the config because the URL comes from it. getUrl is read only
        // inside onConfigLoaded.
        new AppConfigCache(context) {
            @Override
            protected void onConfigLoaded() {
                String url = getUrl();
                Logger.logDebug("request: " + url + " " + params);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The qualifier is required. Unqualified, the name would resolve to
                            // this listener's own onResponse(String).
                            ConfigFormRequest.this.onResponse(new JSONObject(response));
                        } catch (JSONException e) {
                            Logger.logError(e.getMessage());
                            onFailure();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any VolleyError, including a timeout or an HTTP error status, ends here.
                        onFailure();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        return params;
                    }
                };
                // Each POST goes to the network and never reuses a stored reply.
                stringRequest.setShouldCache(false);
                VolleyManager.getInstance(context).addToRequestQueue(stringRequest);
            }
        }.load();
    }
}
