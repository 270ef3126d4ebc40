/*
 * Small network helpers that turn HTML into plain text, check for an active connection, and
 * install a process-wide cookie handler backed by the persistent cookie store.
 */
package com.jalnelin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import com.jalnelin.util.cookie.PersistentCookieStore;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class NetUtils {
    /**
     * Null input yields an empty string; API 24 and later use compact mode, and older releases use
     * the one-argument call.
     */
    public static String stripHtml(String htmlStr) {
        String str = "";
        if (htmlStr != null) {
            Spanned spanned;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spanned = Html.fromHtml(htmlStr, Html.FROM_HTML_MODE_COMPACT);
            }
            else {
                //noinspection deprecation
                spanned = Html.fromHtml(htmlStr);
            }
            str = spanned.toString();
        }

        return str;
    }

    public static boolean isNetworkAvailable(final Context context) {
        boolean available = false;

        // Any failure here, such as a null context, is caught and reported as no network.
        try {
            final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                available = true;
            }
        }
        catch (final Exception exception) {
            // treated as no network
        }

        return available;
    }

    public static void initCookies(Context context) {
        // A null context leaves the default handler unchanged. Otherwise every later java.net
        // request in the process reads and writes cookies through the singleton
        // PersistentCookieStore, which loads saved cookies when it is first built.
        if (context != null) {
            PersistentCookieStore cookieStore = PersistentCookieStore.getInstance(context.getApplicationContext());
            CookieManager cookieManager = new CookieManager(
                    cookieStore,
                    CookiePolicy.ACCEPT_ALL
            );
            CookieHandler.setDefault(cookieManager);
        }
    }
}
