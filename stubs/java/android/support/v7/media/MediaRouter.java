// Stand-in for the support-v7 MediaRouter (android.support.v7.media), which is not served here:
// only the members MediaRouteDiscovery calls. No media route provider exists, so no route is found.
package android.support.v7.media;

import android.content.Context;

public class MediaRouter {
    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;
    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 4;

    private static MediaRouter instance;

    /** Receives route events; with no providers none are sent. */
    public abstract static class Callback {
    }

    /**
     * Any thread and a null context are accepted here; the support library throws for either.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }

    /** Asks for routes matching the selector; there are none to report to the callback. */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
    }

    /** Ends the callback's discovery requests. */
    public void removeCallback(Callback callback) {
    }

    /** Keeps the selected route, the default one, as no other route exists. */
    public void updateSelectedRoute(MediaRouteSelector selector) {
    }
}
