/*
 * Persists the user profile as a JSON string in SharedPrefs under "vtn_auth" and parses it again
 * on every getter call, so each getter reflects the last saved profile. applyResponse saves only
 * responses whose status is 0 or 1. refreshProfile, when logged in, loads the profile for the
 * stored id and applies its "response" section. Being logged in means status 1, and premium
 * additionally needs type 1.
 */
package com.jalnelin.user.session;

import android.content.Context;

import com.jalnelin.config.remote.UserProfileLoader;
import com.jalnelin.util.Logger;
import com.jalnelin.util.prefs.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSession {

    protected final Context context;

    public UserSession(final Context context) {
        this.context = context;
    }

    private void saveProfile(JSONObject profile) {
        SharedPrefs.putString(context, "vtn_auth", String.valueOf(profile));
    }

    /**
     * Missing or unparsable data, including the empty default, becomes an empty object, so getters
     * return 0 or "" instead of throwing.
     */
    private JSONObject loadProfile() {
        String profileStr = SharedPrefs.getString(context, "vtn_auth", "");
        if (profileStr == null) profileStr = "";
        JSONObject profile = null;

        try {
            profile = new JSONObject(profileStr);
        } catch (JSONException jex) {
            Logger.logError(jex.getLocalizedMessage());
        }

        if (profile == null) {
            profile = new JSONObject();
        }

        return profile;
    }

    /**
     * A null profile, a missing status (read as -1) or any status other than 0 or 1 leaves the
     * stored profile unchanged. Returns this so calls can be chained.
     */
    public UserSession applyResponse(JSONObject profile) {
        if (profile != null) {
            final int status = profile.optInt("status", -1);
            if (status == 1 || status == 0) {
                saveProfile(profile);
            }
        }
        return UserSession.this;
    }

    /**
     * Storing "{}" makes status read as 0, so isLoggedIn becomes false.
     */
    public void clearProfile() {
        saveProfile(new JSONObject());
    }

    /**
     * The callback runs only when the loader delivers a non-null object, even if applyResponse
     * then skips saving. It never runs when logged out or on onProfileError.
     */
    public void refreshProfile(final Runnable callback) {
        if (isLoggedIn()) {
            String user_id = getUserId();
            new UserProfileLoader(context) {

                @Override
                protected void onProfileLoaded(final JSONObject profileObj) {
                    if (profileObj != null) {
                        JSONObject profile = profileObj.optJSONObject("response");
                        Logger.logDebug("USER PROFILE DATA REFRESHED: " + profile);
                        UserSession.this.applyResponse(profile);
                        if(callback != null) {
                            callback.run();
                        }
                    }
                }

                @Override
                protected void onProfileError() {

                }
            }.setUserId(user_id).load();
        }
    }

    public void refresh() {
        refreshProfile(null);
    }

    public boolean isLoggedIn() {
        return loadProfile().optInt("status") == 1 ? true : false;
    }

    public String getName() {
        return loadProfile().optString("name");
    }

    public boolean isPremiumUser() {
        // Reads and parses the stored profile twice: once in isLoggedIn and once for type.
        return isLoggedIn() && loadProfile().optInt("type") == 1 ? true : false;
    }

    public String getUserId() {
        return loadProfile().optString("id");
    }

    public String getEmail() {
        return loadProfile().optString("email");
    }

    public String getProfileImage() {
        return loadProfile().optString("profile_image");
    }
}
