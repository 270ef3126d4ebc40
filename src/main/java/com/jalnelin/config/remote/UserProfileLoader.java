/*
 * Loads a user's profile as JSON and hands it to a subclass. load() waits for AppConfigCache to
 * finish loading, reads the profile URL from it, and POSTs the user id as a form parameter through
 * the shared Volley queue without caching. A reply that parses goes to onProfileLoaded. A null
 * reply, text that does not parse, or a Volley error each lead to onProfileError.
 */
package com.jalnelin.config.remote;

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

public abstract class UserProfileLoader {

    protected abstract void onProfileLoaded(JSONObject json);
    protected abstract void onProfileError();

    private Context context;
    private String userId;

    public UserProfileLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns this so the id can be set and load called in one chain. The id is read when the
     * cached config finishes loading, not when load is called, so a later setUserId before then
     * still takes effect.
     */
    public UserProfileLoader setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public void load() {

        new AppConfigCache(context) {

            @Override
            protected void onConfigLoaded() {

                final String userProfileURL = AppConfigCache.getProfileUrl();
                Logger.logDebug("userProfileURL: " + userProfileURL);

                // The map is final so that the anonymous request's getParams can return it, and
                // Volley form-encodes these pairs as the POST body.
                final Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", userId);

                StringRequest profileReq =
                        new StringRequest(
                                Request.Method.POST,
                                userProfileURL,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        Logger.logDebug(String.valueOf(response));
                                        try {
                                            if (response != null) {
                                                // new JSONObject throws JSONException for text that
                                                // is not a JSON object, for example an HTML error
                                                // page, and the catch below turns that into
                                                // onProfileError.
                                                onProfileLoaded(new JSONObject(response));
                                            } else {
                                                onProfileError();
                                            }
                                        } catch (JSONException e) {
                                            Logger.logError(e.getMessage());
                                            onProfileError();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        onProfileError();
                                    }
                                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        return params;
                    }
                };

                profileReq.setShouldCache(false);
                // The qualified this picks the loader's own context from inside the anonymous
                // AppConfigCache subclass.
                VolleyManager.getInstance(UserProfileLoader.this.context).addToRequestQueue(profileReq);
            }

        }.load();

    }
}
