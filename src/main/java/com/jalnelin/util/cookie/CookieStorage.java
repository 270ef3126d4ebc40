/*
 * Reads, writes and deletes cookies in the one JSON string kept in shared preferences, on behalf
 * of PersistentCookieStore. loadCookies runs when that store is constructed and fills its
 * in-memory delegate, deleting expired entries as it goes. saveCookie and removeCookie each reread
 * the whole string, change one entry and commit it back. All three are synchronized on the
 * instance, so their read-modify-write cycles on the single key do not interleave.
 */
package com.jalnelin.util.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.jalnelin.util.Logger;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persists cookies as JSON under one preferences key. The layout is {uri: {name: {val, d, p, ma,
 * vtnma, ver, s, h}}}, where ma is an absolute expiry in epoch seconds and s and h are the secure
 * and http-only flags.
 */
class CookieStorage {
    /**
     * These are matched as suffixes of the whole URI string in saveCookie. Cookies for other URIs
     * are not persisted, but they still reach the in-memory store.
     */
    public static final String[] allowedDomains = {"amazonaws.com", "vendor.example"};
    private final String logTag = getClass().getSimpleName();
    
    /**
     * SharedPrefs uses the same file name, so cookies share one preferences file with its keys.
     */
    private final String prefsFileName = "__VXEXNXTXUXNXO_SHAREDPREFERENCES";
    private final String cookiesKeyName = prefsFileName + "_COOKIES";

    /** Loads all cookies from shared preferences into memory */
    protected synchronized void loadCookies(Context context, CookieStore store) {
        SharedPreferences prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        // A missing key fails the brace check below, so nothing is loaded.
        String cookiesJsonStr = prefs.getString(cookiesKeyName, "");
        if (cookiesJsonStr != null && cookiesJsonStr.startsWith("{") && cookiesJsonStr.endsWith("}")) {
            Logger.logVendorVerbose(logTag, cookiesJsonStr);
            JSONObject cookiesJson = null;
            // Unparseable JSON leaves cookiesJson null, so a corrupt entry loads no cookies and is
            // not cleared here.
            try {
                cookiesJson = new JSONObject(cookiesJsonStr);
            } catch (JSONException jsne) {
            }

            if (cookiesJson != null) {
                Iterator<String> url_keys = cookiesJson.keys();
                while (url_keys.hasNext()) {
                    String url = url_keys.next();
                    JSONObject domainJson = cookiesJson.optJSONObject(url);
                    if (domainJson != null) {
                        Iterator<String> cookie_keys = domainJson.keys();
                        while (cookie_keys.hasNext()) {
                            String cookieName = cookie_keys.next();
                            if (cookieName != null) {
                                JSONObject cookObj = domainJson.optJSONObject(cookieName);
                                if (cookObj != null) {
                                    HttpCookie cookie = new HttpCookie(cookieName, cookObj.optString("val"));

                                    cookie.setDomain(cookObj.optString("d", url));
                                    cookie.setPath(cookObj.optString("p"));
                                    cookie.setSecure(cookObj.optBoolean("s"));
                                    // HttpCookie has the http-only flag only from API 24.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                        cookie.setHttpOnly(cookObj.optBoolean("h"));
                                    // Converts the stored absolute expiry into seconds remaining:
                                    // a stored 1,000 with the clock at 400 s gives a max age of
                                    // 600. A missing ma gives -1 minus now, which is always
                                    // negative, so the entry takes the expired branch.
                                    long ma = cookObj.optLong("ma", -1) - (System.currentTimeMillis()/1000);
                                    // Zero seconds remaining still counts as live, and the cookie
                                    // is added with max age 0.
                                    if(ma >= 0) {
                                        cookie.setMaxAge(ma);
                                        try {
                                            int version = cookObj.optInt("ver", 0);
                                            // HttpCookie accepts only versions 0 and 1, so any
                                            // other stored value is reset to 0 before setVersion
                                            // is called.
                                            if(version != 0 && version != 1)
                                                version = 0;
                                            cookie.setVersion(version);
                                        } catch (IllegalArgumentException ile) {
                                        }
                                        // add the cookie
                                        store.add(URI.create(url), cookie);
                                        // The cookie was just added to the given store, which
                                        // PersistentCookieStore passes as its plain in-memory
                                        // delegate, so loading never writes cookies back to
                                        // preferences.
                                        Logger.logVendorVerbose(logTag, "stored cookie: " + url + ", name: " + cookieName + ", obj: "+cookObj+", cookie: " +cookie.toString());
                                    } else {
                                        Logger.logVendorVerbose(logTag, "exipred cookie: ma: " + ma + ", name: " + cookieName + ", obj: "+cookObj+", cookie: " +cookie.toString());
                                        try {
                                            // removeCookie rereads and rewrites the stored string,
                                            // while this loop keeps walking the copy parsed above.
                                            // A malformed URI key makes URI.create throw, and that
                                            // is ignored.
                                            removeCookie(context, URI.create(url), cookie);
                                        } catch (IllegalArgumentException ile) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                }//end of loop
            }
        }
    }

    /** Removes the specified cookie from persisted storage */
    protected synchronized void removeCookie(Context context, URI uri, HttpCookie cookie) {
        // remove the cookie from preferences and persist. Note that
        // cookie.getName() is actually the key that was passed in via
        // the Set-Cookie header
        String name = cookie.getName();
        // A cookie without a name cannot match a stored entry, so nothing happens.
        if (name != null) {
            SharedPreferences prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            String cookiesJsonStr = prefs.getString(cookiesKeyName, null);

            try {
                JSONObject cookiesJson = null;
                // An absent or non-object string is treated as an empty store, in which nothing is
                // found to remove.
                if (cookiesJsonStr != null && cookiesJsonStr.startsWith("{") && cookiesJsonStr.endsWith("}")) {
                    cookiesJson = new JSONObject(cookiesJsonStr);
                } else {
                    cookiesJson = new JSONObject();
                }

                JSONObject cookieObj = null;
                // Entries are keyed by the URI's string form, the same key saveCookie writes, so
                // the URI must match exactly.
                JSONObject domainJson = cookiesJson.optJSONObject(String.valueOf(uri));
                if(domainJson == null)
                    domainJson = new JSONObject();
                cookieObj = domainJson.optJSONObject(name);
 
                Logger.logVendorVerbose(logTag, "remove cookie: " + cookieObj);

                String url = String.valueOf(uri);
                // Preferences are rewritten only when the name was present. When the last cookie
                // of a URI is removed, the URI key is dropped too rather than kept empty.
                if(domainJson.has(name)) {
                    domainJson.remove(name);
                    if(domainJson.length() > 0)
                        cookiesJson.put(url, domainJson);
                    else {
                        if(cookiesJson.has(url))
                            cookiesJson.remove(url);
                    }
                    cookiesJsonStr = String.valueOf(cookiesJson);
                    Logger.logVendorVerbose(logTag, "re-storing cookies: " + uri + ", cookie str: " + cookiesJsonStr);
                    editor.putString(cookiesKeyName, cookiesJsonStr);
                    editor.commit();
                }
            } catch (JSONException e) {
                Logger.logError(logTag, e.getMessage());
            }
        }
    }

    /** Stores the specified cookie in persisted storage */
    protected synchronized void saveCookie(Context context, URI uri, HttpCookie cookie) {
        // The full URI string is suffix-matched. PersistentCookieStore builds this URI from the
        // cookie's domain, so a domain of "cdn.vendor.example" is kept and "vendor.example.org" is
        // skipped.
        String path = String.valueOf(uri);
        // allow only few domains
        boolean allowed = false;
        for(String domain : allowedDomains) {
            if(path != null && path.toLowerCase().endsWith(domain)) {
                allowed = true;
                break;
            }
        }

        if(!allowed) {
            Logger.logVendorVerbose(logTag, "cookie domain skipped: " + path);
            return;
        }
        
        // save the cookie as a shared preference
        String name = cookie.getName();
        String value = cookie.getValue();
        // Both name and value are required; the value is trimmed, and an empty value is still
        // saved.
        if (name != null && value != null) {
            value = value.trim();
            SharedPreferences prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            String cookiesJsonStr = prefs.getString(cookiesKeyName, null);

            try {
                JSONObject cookiesJson = null;
                if (cookiesJsonStr != null && cookiesJsonStr.startsWith("{") && cookiesJsonStr.endsWith("}")) {
                    cookiesJson = new JSONObject(cookiesJsonStr);
                } else {
                    cookiesJson = new JSONObject();
                }

                // Reusing the URI's existing object keeps its other cookies, and the put below
                // replaces any cookie with the same name.
                JSONObject domainJson = cookiesJson.optJSONObject(String.valueOf(uri));
                if(domainJson == null)
                    domainJson = new JSONObject();

                JSONObject newJObj = new JSONObject();
                newJObj.put("val", value);
                newJObj.put("d", cookie.getDomain());
                // Stores an absolute expiry in epoch seconds: a max age of 3,600 with the clock at
                // 1,000,000 s gives 1,003,600. A session cookie with max age -1 gets now minus
                // one, so loadCookies discards it as expired on the next start.
                newJObj.put("ma", cookie.getMaxAge()+(System.currentTimeMillis()/1000)); // /1000 as java time uses millisecond while this expiry of cookie in seconds
                newJObj.put("vtnma", cookie.getMaxAge());
                newJObj.put("p", cookie.getPath());
                newJObj.put("ver", cookie.getVersion());
                newJObj.put("s", cookie.getSecure());
                // On older releases h is absent, and loadCookies reads a missing h as false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    newJObj.put("h", cookie.isHttpOnly());

                Logger.logVendorVerbose(logTag, "check cookie: "+newJObj);

                domainJson.put(name, newJObj);
                cookiesJson.put(String.valueOf(uri), domainJson);
                cookiesJsonStr = String.valueOf(cookiesJson);
            } catch (JSONException e) {
                // If building the JSON fails, cookiesJsonStr still holds the string read above,
                // and that string is written back below.
                Logger.logError(logTag, e.getMessage());
            }

            Logger.logVendorVerbose(logTag, "adding cookie: " + uri + ", cookie str: " + cookiesJsonStr);
            editor.putString(cookiesKeyName, cookiesJsonStr);
            editor.commit();
        }
    }
}
