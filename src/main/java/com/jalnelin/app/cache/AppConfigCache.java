/*
 * Holds one process-wide JSON configuration in a static field and exposes typed lookups into its
 * named sections. A subclass calls load(). If the static object already has entries, the subclass
 * callback fires at once. Otherwise an AdvancedConfigLoader request runs and, on a non-null
 * result, replaces the static object before calling onConfigLoaded. Errors and null results
 * schedule another load() after 4000 ms on this instance's Handler, after its pending callbacks
 * are cleared. The static getters read whatever object is current, so before the first successful
 * load they see the initial empty object.
 */
package com.jalnelin.app.cache;

import android.content.Context;
import android.os.Handler;

import com.jalnelin.config.remote.AdvancedConfigLoader;
import com.jalnelin.util.Logger;
import com.jalnelin.util.NetUtils;

import org.json.JSONObject;

public abstract class AppConfigCache {

    /**
     * Shared by every instance, so once it holds entries every later load() on any instance skips
     * the request.
     */
    private static JSONObject config = new JSONObject();
    private final Context context;
    /**
     * Handler() binds to the Looper of the constructing thread, so an instance must be created on
     * a thread that has one, and the retries run on that thread.
     */
    private Handler retryHandler = new Handler();

    public AppConfigCache(Context context) {
        this.context = context;
    }

    /**
     * Invoked on a successful load() path: either directly when the static config already has
     * entries, or from the loader's success callback after the static object is replaced.
     */
    protected abstract void onConfigLoaded();

    public final void load() {

        // length() counts top-level keys, so a fetched object with zero keys counts as not cached
        // and every call makes a new request.
        if (config.length() > 0) {
            Logger.logTrace("STATIC APP CACHE AVAILABLE");
            onConfigLoaded();
            return;
        }

        // Without a Context neither a request nor a retry can be made, so the call returns without
        // calling onConfigLoaded.
        if(context == null) return;

        // When offline, a retry is queued for 4000 ms later, and execution still continues to the
        // request below.
        if(!NetUtils.isNetworkAvailable(context)) {
            // Clearing every pending callback on this handler first keeps repeated failures from
            // stacking several delayed load() calls.
            retryHandler.removeCallbacksAndMessages(null);
            retryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            }, 4000);
        }

        new AdvancedConfigLoader(context) {

            @Override
            protected void onConfigError() {
                retryHandler.removeCallbacksAndMessages(null);
                retryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // re-runs this loader's request
                        load();
                    }
                }, 4000);
            }

            @Override
            protected void onConfigLoaded(final JSONObject obj) {
                if (obj != null) {
                    // Replacing the static reference makes the new object visible to all static
                    // getters and to later load() calls on any instance.
                    config = obj;
                    AppConfigCache.this.onConfigLoaded();
                } else {
                    retryHandler.removeCallbacksAndMessages(null);
                    retryHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // re-runs this loader's request
                            load();
                        }
                    }, 4000);
                }
            }
        }.load();
    }

    /**
     * Each getter reads one section object and then one key inside it. optBoolean gives false and
     * optString gives "" when the key is absent.
     */
    public static boolean isLoginEnabled() {
        JSONObject loginConfig = config.optJSONObject("LOGIN_CONFIG");
        return loginConfig.optBoolean("LOGIN_ENABLED");
    }

    public static boolean isStrictLoginEnabled() {
        JSONObject loginConfig = config.optJSONObject("LOGIN_CONFIG");
        return loginConfig.optBoolean("STRICT_LOGIN_ENABLED");
    }

    public static String getProfileUrl() {
        JSONObject loginConfig = config.optJSONObject("LOGIN_CONFIG");
        return loginConfig.optString("PROFILE_URL");
    }

    public static boolean isSvodEnabled() {
        JSONObject svodConfig = config.optJSONObject("SVOD_CONFIG");
        return svodConfig.optBoolean("SVOD_ENABLED");
    }

    public static String getPlansUrl() {
        JSONObject svodConfig = config.optJSONObject("SVOD_CONFIG");
        return svodConfig.optString("PLANS_URL");
    }

    public static String getConnectUrl() {
        JSONObject svodConfig = config.optJSONObject("SVOD_CONFIG");
        return svodConfig.optString("CONNECT_URL");
    }

    public static String getConnectStatusUrl() {
        JSONObject svodConfig = config.optJSONObject("SVOD_CONFIG");
        return svodConfig.optString("CONNECT_STATUS_URL");
    }

    /**
     * The explicit false default matches what optBoolean returns for a missing key.
     */
    public static boolean isRecommendedAutoPlay() {
        JSONObject appConfig = config.optJSONObject("APP_CONFIG");
        return appConfig.optBoolean("RECOMMENDED_VIDEO_AUTO_PLAY", false);
    }

    public static String getPartnerId() {
        JSONObject partnerDetails = config.optJSONObject("PARTNER_DETAILS");
        return partnerDetails.optString("PARTNER_ID");
    }

    public static String getBeaconUrl() {
        JSONObject appConfig = config.optJSONObject("APP_CONFIG");
        return appConfig.optString("BEACON_URL");
    }

    public static String getShowsUrl() {
        JSONObject catalogConfig = config.optJSONObject("CATALOG_CONFIG");
        return catalogConfig.optString("SHOWS_URL");
    }

    public static String getShowVideosUrl() {
        JSONObject catalogConfig = config.optJSONObject("CATALOG_CONFIG");
        return catalogConfig.optString("SHOW_VIDEOS_URL");
    }

    public static String getVideoDetailUrl() {
        JSONObject catalogConfig = config.optJSONObject("CATALOG_CONFIG");
        return catalogConfig.optString("VIDEO_DETAIL_URL");
    }
}
