package com.jalnelin.request;

import android.content.Context;

import com.jalnelin.app.cache.AppConfigCache;
import com.jalnelin.core.DeviceInfoCollector;
import com.jalnelin.tv_v2.model.auth.user.AuthUser;
import com.jalnelin.util.Logger;

import org.json.JSONObject;

/**
 * Posts a beacon of the device and user to the advanced config's BEACON_URL; subclasses add their
 * own fields to params in addExtraParams. The reply is only logged.
 */
public abstract class BeaconRequest extends ConfigFormRequest {

    public BeaconRequest(Context context) {
        super(context);
    }

    protected abstract void addExtraParams();

    /**
     * Device info goes in first, then user_id, then the subclass fields. A subclass key with the
     * same name replaces the earlier value.
     */
    public void send() {
        params.putAll(new DeviceInfoCollector(context).collect());
        params.put("user_id", new AuthUser(context).getUserId());
        addExtraParams();
        load();
    }

    @Override
    protected String getUrl() {
        return AppConfigCache.getBeaconUrl();
    }

    @Override
    protected void onResponse(JSONObject response) {
        Logger.logDebug(String.valueOf(response));
    }

    @Override
    protected void onFailure() {
    }
}
