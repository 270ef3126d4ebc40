/*
 * Fetches the list of plans for a partner and hands it to a subclass as a JSON array. The caller
 * sets the partner with setPartnerId, then calls request, which waits for AppConfigCache, reads
 * the plans URL and queues a non-cached Volley POST. Once it completes, onSuccess or onError runs.
 */
package com.jalnelin.tv_v2.requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalnelin.app.cache.AppConfigCache;
import com.jalnelin.util.Logger;
import com.jalnelin.core.net.VolleyManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class PlansRequest {

    private Context context;
    private String partnerId;

    public PlansRequest(Context context) {
        this.context = context;
    }

    /**
     * Returns this so it can be chained before request.
     */
    public PlansRequest setPartnerId(String partnerId) {
        this.partnerId = partnerId;
        return this;
    }

    protected abstract void onSuccess(JSONArray json);

    protected abstract void onError();

    public void request(){

        new AppConfigCache(context) {
            @Override
            protected void onConfigLoaded() {
                String url = AppConfigCache.getPlansUrl();
                Logger.logDebug("plansURL: " + url);

                final Map<String, String> params = new HashMap<String, String>();
                // Read when the config has loaded, not when request is called, so the value
                // current at that moment is sent.
                params.put("partner_id", partnerId);

                StringRequest stringRequest = new StringRequest(
                        Request.Method.POST,
                        url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Logger.logDebug(String.valueOf(response));
                                try {
                                    // A JSON array is required here; a body holding a JSON object
                                    // throws and ends in onError, as does a null body.
                                    if (response != null) {
                                        JSONArray json = new JSONArray(response);
                                        onSuccess(json);
                                        return;
                                    }
                                } catch (JSONException e) {
                                    Logger.logError(e.getMessage());
                                }
                                onError();
                            }
                        },

                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                onError();
                            }
                        })
                {
                    @Override
                    protected Map<String, String> getParams() {
                        return params;
                    }
                };
                // Replies are not stored in or served from Volley's cache, so each call reaches
                // the server.
                stringRequest.setShouldCache(false);
                VolleyManager.getInstance(context).addToRequestQueue(stringRequest);
            }
        }.load();

    }

}
