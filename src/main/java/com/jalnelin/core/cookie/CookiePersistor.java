/*
 * Saves, restores and deletes HttpCookie entries as a JSON string in shared preferences, so
 * cookies outlive the process. loadCookies parses that string once, feeds each unexpired cookie
 * into the given CookieStore and deletes expired ones from storage as it goes. saveCookie and
 * removeCookie each re-read the whole string, change one entry and write it back with commit.
 * Expiry is kept as an absolute time so that loadCookies can turn it back into a remaining max
 * age.
 */
package com.jalnelin.core.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.jalnelin.core.VastLogger;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps cookies in one JSON string in shared preferences, keyed first by the URI string passed in
 * and then by cookie name. Each entry holds value, domain, absolute expiry in epoch seconds, path,
 * version and the secure and http-only flags. All methods are synchronized on this instance, so
 * read-modify-write of that string does not interleave within one instance.
 */
class CookiePersistor {
    
    /**
     * saveCookie keeps a cookie only if the lowercased URI string ends with one of these suffixes;
     * loadCookies and removeCookie do not check this list.
     */
    public final static String[] allowedDomains = new String[] {
      "amazonaws.com",
      "mediaplatform.example"
    };

    private final String tag = getClass().getSimpleName();
    /**
     * This is the same file name PrefsHelper uses, so the cookie string sits beside the config
     * values under its own key.
     */
    private final String prefsName = "__VXEXNXTXUXNXO_SHAREDPREFERENCES";
    private final String cookiesKey = prefsName + "_" + "COOKIES";

    CookiePersistor() {
    }
      
    /**
     * The caller owns cookieStore and nothing is returned; a stored string that is not wrapped in
     * braces loads nothing.
     */
    protected synchronized void loadCookies(Context context, CookieStore cookieStore) {
      SharedPreferences sharedPref = 
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
   
      String cookieStr = sharedPref.getString(cookiesKey, "");
      if(cookieStr != null && cookieStr.startsWith("{") && cookieStr.endsWith("}")) {
          VastLogger.logVerboseNamed(tag, cookieStr);
          JSONObject cObj = null;
          try {
            // A parse failure leaves cObj null, which skips loading and leaves storage untouched.
            cObj = new JSONObject(cookieStr);
          } catch(JSONException e) {
          }
          if(cObj != null) {
              Iterator<String> cookieUriItr = cObj.keys();
              while(cookieUriItr.hasNext()) {
                  String cookieUri = cookieUriItr.next();
                  JSONObject cookieList = cObj.optJSONObject(cookieUri);
                  if(cookieList != null) {
                      Iterator<String> cookieAttrKeys = cookieList.keys();
                      while(cookieAttrKeys.hasNext()) {
                         String cookieName = cookieAttrKeys.next();
                         if(cookieName != null) {
                             JSONObject cookieObj = cookieList.optJSONObject(cookieName);
                             if(cookieObj != null) {
                                 HttpCookie cookie = new HttpCookie(cookieName, 
                                         cookieObj.optString("val")
                                     );
                               // Without a stored domain, the outer URI key is used as the domain.
                               cookie.setDomain(cookieObj.optString("d", cookieUri));
                               cookie.setPath(cookieObj.optString("p"));
                               cookie.setSecure(cookieObj.optBoolean("s"));
                               // HttpCookie has the http-only flag only from API 24.
                               if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) cookie.setHttpOnly(cookieObj.optBoolean("h"));
                               // Turns the stored absolute expiry back into remaining seconds.
                               // Example: saved at 1,000,000 s with max age 3600 gives ma
                               // 1,003,600; loaded at 1,002,000 s it leaves 1600. A missing ma
                               // gives a negative result, and a cookie saved with max age -1
                               // stores now minus one, so such a cookie is always dropped here.
                               long maxAge = cookieObj.optLong("ma", -1L) - (System.currentTimeMillis() / 1000);
                               if(maxAge >= 0) {
                                   cookie.setMaxAge(maxAge);
                                   try {
                                     int ver = cookieObj.optInt("ver", 0);
                                     // HttpCookie.setVersion accepts only 0 and 1, so any other
                                     // stored value falls back to 0.
                                     if(ver != 0 && ver != 1) ver = 0;
                                     cookie.setVersion(ver);
                                   } catch(IllegalArgumentException e) {
                                       // Ignore
                                   }
                                   cookieStore.add(URI.create(cookieUri), cookie);
                                   VastLogger.logVerboseNamed(tag, "stored cookie: " + cookieUri + ", name: " + cookieName + ", obj: " + cookieObj + ", cookie: " + cookie.toString());
                               } else {
                                   VastLogger.logVerboseNamed(tag, "exipred cookie: ma: " + maxAge + ", name: " + cookieName + ", obj: " + cookieObj + ", cookie: " + cookie.toString());
                                   try {
                                     // The loop walks the parsed copy in cObj, so rewriting
                                     // storage does not disturb it. The monitor is reentrant, so
                                     // this synchronized call from the same thread does not block.
                                     removeCookie(context, URI.create(cookieUri), cookie);
                                   } catch(IllegalArgumentException e) {
                                       // Ignore
                                   }
                               }
                             }
                         }
                      }
                  }
              }
          }
      }
    }

    /**
     * Writes only when the name is present under the URI key; a null name, an absent entry, or a
     * stored string that cannot be read leaves storage unchanged.
     */
    protected synchronized void removeCookie(Context context, URI uri, HttpCookie cookie) {
      String cookieName = cookie.getName();
      if(cookieName != null) {
        SharedPreferences sharedPref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        String cookieStr = sharedPref.getString(cookiesKey, null);
        try {    
            JSONObject cObj = null;
            if(cookieStr != null && cookieStr.startsWith("{") && cookieStr.endsWith("}")) {
                cObj = new JSONObject(cookieStr);
            } else {
                cObj = new JSONObject();
            }
            JSONObject cookieList = cObj.optJSONObject(String.valueOf(uri));
            if(cookieList == null) cookieList = new JSONObject();
            JSONObject cookieObj = cookieList.optJSONObject(cookieName);
            VastLogger.logVerboseNamed(tag, "remove cookie: " + cookieObj);
            String cookieUri = String.valueOf(uri);
            if(cookieList.has(cookieName)) {
                cookieList.remove(cookieName);
                // The URI key is dropped once its last cookie is gone, so empty objects do not
                // build up in the string.
                if(cookieList.length() > 0) {
                    cObj.put(cookieUri, cookieList);
                } else if(cObj.has(cookieUri)) {
                    cObj.remove(cookieUri);
                }
                cookieStr = String.valueOf(cObj);
                VastLogger.logVerboseNamed(tag, "re-storing cookies: " + uri + ", cookie str: " + cookieStr);
                editor.putString(cookiesKey, cookieStr);
                // commit writes synchronously, so the change is on disk before the lock is
                // released.
                editor.commit();
            }
        } catch(JSONException e) {
            VastLogger.logErrorTagged(tag, e.getMessage());
        }
      }
    }

    /**
     * Replaces any entry with the same name under the same URI key; a null name or a null value
     * saves nothing.
     */
    protected synchronized void saveCookie(Context context, URI uri, HttpCookie cookie) {
      String cookieUri = String.valueOf(uri);
      boolean canCookie = false;
      for (String allowedDomain : allowedDomains) {
          if(cookieUri != null && cookieUri.toLowerCase().endsWith(allowedDomain)) {
              canCookie = true;
              break;
          }
      }

      if(!canCookie) {
          VastLogger.logVerboseNamed(tag, "cookie domain skipped: " + cookieUri);
          return;
      }

      String cookieName = cookie.getName();
      String cookieValue = cookie.getValue();

      if(cookieName != null && cookieValue != null) {
        // The value is trimmed before storing, so loadCookies restores it without surrounding
        // whitespace.
        cookieValue = cookieValue.trim();
          
        SharedPreferences sharedPref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        String cookieStr = sharedPref.getString(cookiesKey, null);
        try {    
            JSONObject cObj = null;
            if(cookieStr != null && cookieStr.startsWith("{") && cookieStr.endsWith("}")) {
                cObj = new JSONObject(cookieStr);
            } else {
                cObj = new JSONObject();
            }
            JSONObject cookieList = cObj.optJSONObject(String.valueOf(uri));
            if(cookieList == null) cookieList = new JSONObject();
            JSONObject cookieObj = new JSONObject();
            cookieObj.put("val", cookieValue);
            cookieObj.put("d", cookie.getDomain());
            // Expiry is stored as absolute epoch seconds; vtnma keeps the original max age, but
            // loadCookies does not read it.
            cookieObj.put("ma", cookie.getMaxAge() + (System.currentTimeMillis() / 1000));
            cookieObj.put("vtnma", cookie.getMaxAge());
            cookieObj.put("p", cookie.getPath());
            cookieObj.put("ver", cookie.getVersion());
            cookieObj.put("s", cookie.getSecure());
            // On older devices no h key is written, and the load side skips the flag as well.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) cookieObj.put("h", cookie.isHttpOnly());
            VastLogger.logVerboseNamed(tag, "check cookie: " + cookieObj);
            cookieList.put(cookieName, cookieObj);
            cObj.put(String.valueOf(uri), cookieList);
            cookieStr = String.valueOf(cObj);
        } catch(JSONException e) {
            VastLogger.logErrorTagged(tag, e.getMessage());
        }
        // If building the JSON threw, cookieStr still holds the string read earlier, so storage is
        // written back unchanged.
        VastLogger.logVerboseNamed(tag, "adding cookie: " + uri + ", cookie str: " + cookieStr);
        editor.putString(cookiesKey, cookieStr);
        editor.commit();
      }
    }
}
