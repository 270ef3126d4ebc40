package com.jalnelin.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalnelin.app.cache.AppConfigCache;
import com.jalnelin.core.DeviceInfoCollector;
import com.jalnelin.core.net.VolleyManager;
import com.jalnelin.tv_v2.model.auth.user.AuthUser;
import com.jalnelin.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts a beacon of the device and user to the advanced config's BEACON_URL; subclasses add their
 * own fields to params in addExtraParams. The reply is ignored.
 */
public abstract class BeaconRequest {

    protected final Context context;
    protected final Map<String, String> params = new HashMap<String, String>();

    public BeaconRequest(Context context) {
        this.context = context;
    }

    protected abstract void addExtraParams();

    public void send() {
        new AppConfigCache(context) {
            @Override
            protected void onConfigLoaded() {
                String url = AppConfigCache.getBeaconUrl();
                Logger.logDebug("beaconURL: " + url);

                params.putAll(new DeviceInfoCollector(context).collect());
                params.put("user_id", new AuthUser(context).getUserId());
                addExtraParams();

                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Logger.logDebug(String.valueOf(response));
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Logger.logError(String.valueOf(error.getMessage()));
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        return params;
                    }
                };
                stringRequest.setShouldCache(false);
                VolleyManager.getInstance(context).addToRequestQueue(stringRequest);
            }
        }.load();
    }
}
