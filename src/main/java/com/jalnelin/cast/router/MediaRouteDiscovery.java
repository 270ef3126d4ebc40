/*
 * Registers a MediaRouter callback that asks for active discovery of routes supporting the cast
 * app id, live audio or remote playback. initialize builds the selector and callback and registers
 * them. refresh re-adds the same callback on each tick of the base service, and release removes
 * it.
 */
package com.jalnelin.cast.router;

import android.content.Context;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.jalnelin.cast.core.CastHost;
import com.jalnelin.cast.core.DiscoveryLifecycle;
import com.jalnelin.cast.core.DiscoveryProvider;
import com.jalnelin.core.VastLogger;

public class MediaRouteDiscovery extends DiscoveryProvider implements DiscoveryLifecycle {

    private String tag = this.getClass().getSimpleName();
    private MediaRouteSelector  selector;
    private MediaRouter.Callback callback;
    private MediaRouter router;
    /**
     * Cast app id whose control category goes into the route selector.
     */
    private String appId = "YOUR_CAST_APP_ID";
    private boolean started =  false;
    private boolean autoJoin = true;
    private boolean failed = false;

    public MediaRouteDiscovery(Context context, CastHost host) {
        super(context, host);
    }

    @Override
    public void initialize() {
        router = MediaRouter.getInstance(context);
        // Routes supporting any one of these three categories match the selector.
        selector = new MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast(appId))
                .addControlCategory(MediaControlIntent.CATEGORY_LIVE_AUDIO)
                .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK).
                        build();
        callback = new RouterCallback();
        registerRouteCallback();
        VastLogger.logVerboseTagged(tag, "onCreate");
    }

    @Override
    public void release() {
        if (router != null && callback != null) {
            router.removeCallback(callback);
        }
    }

    private Cast.Listener castListener = new Cast.Listener() {
    };

    private final class RouterCallback extends MediaRouter.Callback {
    }

    /**
     * Does nothing until initialize has set the router, selector and callback. A
     * NullPointerException thrown by addCallback is swallowed.
     */
    @Override
    public void refresh() {
        if(router != null && selector != null && callback != null) {
            try {
                router.addCallback(selector, callback,
                        MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY | MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
            } catch (NullPointerException e){
            }
        }
    }

    /**
     * Needs initialize to have set the router, selector and callback first. After adding the
     * callback, it has the router check that the selected route matches the selector, falling back
     * to the default route if it does not.
     */
    public void registerRouteCallback() {
        router.addCallback(selector, callback,
                MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY | MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        router.updateSelectedRoute(selector);
    }

}
