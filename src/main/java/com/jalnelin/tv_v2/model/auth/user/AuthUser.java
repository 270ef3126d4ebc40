/*
 * Applies response packets to the session through saveProfile, which defers to the base class and
 * casts the result, and labels the user's email as premium or free for display.
 */
package com.jalnelin.tv_v2.model.auth.user;

import android.content.Context;

import com.jalnelin.user.session.UserSession;

import org.json.JSONObject;

public class AuthUser extends UserSession {

    public AuthUser(Context mContext) {
        super(mContext);
    }

    @Override
    public UserSession applyResponse(JSONObject packet) {
        return saveProfile(packet);
    }

    public AuthUser saveProfile(JSONObject packet){
        return (AuthUser)super.applyResponse(packet);
    }

    public String getProfileSummary() {
        return getEmail() + (isPremiumUser() ? " (premium)" : " (free)");
    }


}
