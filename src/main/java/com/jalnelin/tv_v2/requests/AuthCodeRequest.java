/*
 * Asks the server for an auth code and hands the reply to a subclass as a JSON object. request
 * first waits for AppConfigCache to load, then reads the connect URL and queues a non-cached
 * Volley POST. A subclass implements onSuccess and onError; once the POST completes, one of them
 * runs.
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

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AuthCodeRequest {

    private Context context;

    public AuthCodeRequest(Context context) {
        this.context = context;
    }

    protected abstract void onSuccess(JSONObject json);

    protected abstract void onError();

    public void request(){

        new AppConfigCache(context) {
            @Override
            protected void onConfigLoaded() {
                String url = AppConfigCache.getConnectUrl();
                Logger.logDebug("authCodeURL: " + url);

                // Left empty, so the POST carries no form fields.
                final Map<String, String> params = new HashMap<String, String>();
                StringRequest stringRequest = new StringRequest(
                        Request.Method.POST,
                        url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Logger.logDebug(String.valueOf(response));
                                try {
                                    // A null body and one that is not a JSON object both fall
                                    // through to onError; a body of [] throws here and ends there.
                                    if (response != null) {
                                        JSONObject json = new JSONObject(response);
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
                    // Volley form-encodes this map as the POST body.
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
