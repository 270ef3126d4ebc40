/*
 * Polls the server for the state of a displayed auth code and hands the reply to a subclass as a
 * JSON object. The caller sets the code with setDisplayCode, then calls request, which waits for
 * AppConfigCache, reads the connect status URL and queues a non-cached Volley POST. Once the POST
 * completes, onSuccess or onError runs.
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

public abstract class AuthCodeStatusRequest {
    private Context context;
    private String displayCode;

    public AuthCodeStatusRequest(Context context) {
        this.context = context;
    }

    /**
     * Returns this so it can be chained before request.
     */
    public AuthCodeStatusRequest setDisplayCode(String displayCode) {
        this.displayCode = displayCode;
        return this;
    }

    protected abstract void onSuccess(JSONObject json);

    protected abstract void onError();

    public void request(){

        new AppConfigCache(context) {
            @Override
            protected void onConfigLoaded() {
                String url = AppConfigCache.getConnectStatusUrl();
                Logger.logDebug("authCodeStatusURL: " + url);

                final Map<String, String> params = new HashMap<String, String>();
                // The field is read only when the config has loaded, not when request is called,
                // so it sends whatever value is set at that moment.
                params.put("display_code", displayCode);
                StringRequest stringRequest = new StringRequest(
                        Request.Method.POST,
                        url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Logger.logDebug(String.valueOf(response));
                                try {
                                    // A null body and one that is not a JSON object both end in
                                    // onError; a body of [] throws here and goes there.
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
                    // Volley form-encodes this map, including display_code, as the POST body.
                    @Override
                    protected Map<String, String> getParams() {
                        return params;
                    }
                };
                // Replies are not stored in or served from Volley's cache, so each poll reaches
                // the server.
                stringRequest.setShouldCache(false);
                VolleyManager.getInstance(context).addToRequestQueue(stringRequest);
            }
        }.load();

    }
}
