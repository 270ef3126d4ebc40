/*
 * Pings are sent on the shared Volley queue as uncached GETs whose replies are discarded, and
 * pingSet first rewrites each URL with its macros. The duration helpers convert between clock text
 * and whole seconds. The network and cookie calls delegate to NetUtils and a persistent cookie
 * store.
 */
package com.jalnelin.core;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.jalnelin.core.cookie.PersistentCookieStore;
import com.jalnelin.core.net.VolleyManager;
import com.jalnelin.util.NetUtils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Helpers of the player, ads and cast code: pings, durations, network and cookies.
 */
public class VastUtils {

    /** GETs each URL and ignores the reply. */
    public static void pingList(List<String> urls) {
        if (urls == null) return;
        for (String url : urls) {
            ping(url);
        }
    }

    /** Fills each macro of the map ([ERRORCODE], [ERRORINFO], raw or URL-encoded) and GETs each URL. */
    public static void pingSet(Set<String> urls, Map<String, String> macros) {
        if (urls == null) return;
        for (String url : urls) {
            if (url == null) continue;
            if (macros != null) {
                for (Map.Entry<String, String> macro : macros.entrySet()) {
                    String key = macro.getKey();
                    String value = String.valueOf(macro.getValue());
                    url = url.replace(key, value);
                    if (key.startsWith("%5B")) {
                        // For a URL-encoded key such as "%5BERRORCODE%5D", dropping three
                        // characters from each end gives "ERRORCODE", so the raw "[ERRORCODE]"
                        // form is replaced too.
                        url = url.replace("[" + key.substring(3, key.length() - 3) + "]", value);
                    }
                }
            }
            ping(url);
        }
    }

    private static void ping(String url) {
        // Blank URLs are dropped, and nothing is sent while VolleyManager has no instance.
        if (url == null || url.trim().length() == 0) return;
        VastLogger.logVerboseTagged("VastUtils", "PING: " + url);
        VolleyManager manager = VolleyManager.getInstance();
        if (manager == null) return;
        StringRequest request = new StringRequest(Request.Method.GET, url.trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String reply) {
            }
        }, null);
        // With caching off, Volley does not serve a repeated ping from its cache.
        request.setShouldCache(false);
        manager.addToRequestQueue(request);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetUtils.isNetworkAvailable(context);
    }

    public static void installCookieManager(Context context) {
        if (context == null) return;
        // The store is given the application context, and ACCEPT_ALL keeps cookies from every host
        // for connections that use the default handler.
        CookieHandler.setDefault(new CookieManager(
                PersistentCookieStore.getInstance(context.getApplicationContext()), CookiePolicy.ACCEPT_ALL));
    }

    /** "H:MM:SS[.mmm]" to whole seconds; negative when the text is not a duration. */
    public static int parseDuration(String text) {
        if (text == null) return -1;
        String[] parts = text.trim().split(":");
        if (parts.length != 3) return -1;
        try {
            // For example, "1:02:03.5" gives 3600 + 120 + 3 = 3723: the long cast drops the
            // fraction, and the sum is computed in long before the final int cast.
            return (int) (Integer.parseInt(parts[0]) * 3600L + Integer.parseInt(parts[1]) * 60L
                    + (long) Double.parseDouble(parts[2]));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Seconds as "M:SS", or "H:MM:SS" from an hour on. */
    public static String formatDuration(int seconds) {
        // Negative input shows as "0:00". For example, 3723 gives h=1, m=2, s=3, shown as
        // "1:02:03", while 125 gives "2:05".
        seconds = Math.max(0, seconds);
        int h = seconds / 3600, m = (seconds / 60) % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
    }
}
