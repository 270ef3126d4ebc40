/*
 * Wraps the in-memory cookie store of a new java.net.CookieManager and mirrors adds and removes
 * into CookiePersistor, so cookies survive restarts. One process-wide instance is built on first
 * use, and that is when stored cookies are loaded into memory. Adds and removes file each cookie
 * under a URI made from its domain, not the URI passed in, while reads go straight to the memory
 * store.
 */
package com.jalnelin.core.cookie;

import android.content.Context;

import com.jalnelin.core.VastLogger;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

public class PersistentCookieStore implements CookieStore {
  
  private static PersistentCookieStore instance = null;
  private final String tag = getClass().getSimpleName();
  private final CookieStore cookieStore;
  private final CookiePersistor persistor;
  private final Context context;

  private PersistentCookieStore(Context context) {
    this.context = context.getApplicationContext();
    cookieStore = new CookieManager().getCookieStore();
      
    persistor = new CookiePersistor();
    persistor.loadCookies(this.context, cookieStore);
  }

  public static synchronized PersistentCookieStore getInstance(Context context) {
    if(instance == null) {
      instance = new PersistentCookieStore(context.getApplicationContext());
    }
    return instance;
  }

  @Override
  public void add(URI uri, HttpCookie cookie) {
    // Removing first clears any earlier copy from both memory and storage before the new one is
    // saved and added. The memory store keeps the cookie even when saveCookie skips its domain, so
    // such cookies last only for this process.
    URI cookieUri = URI.create(cookie.getDomain());
    remove(cookieUri, cookie);
    
    VastLogger.logVerboseNamed(tag, "add: " + uri + ", cookie: " + cookie);
    persistor.saveCookie(context, cookieUri, cookie);
    cookieStore.add(cookieUri, cookie);
  }

  @Override
  public List<HttpCookie> get(URI uri) {
      List<HttpCookie> cookies = cookieStore.get(uri);
      if(cookies != null && cookies.size() > 0) {
          VastLogger.logLogTagged(tag, "cookie info: url: " + uri + ", cookie: " + cookieStore.get(uri));
      }
      return cookieStore.get(uri);
  }

  @Override
  public List<HttpCookie> getCookies() {
      VastLogger.logVerboseNamed(tag, "getCookies");
      return cookieStore.getCookies();
  }

  @Override
  public List<URI> getURIs() {
    VastLogger.logVerboseNamed(tag, "getURIs");
    return cookieStore.getURIs();
  }

  @Override
  public boolean remove(URI uri, HttpCookie cookie) {
    VastLogger.logVerboseNamed(tag, "remove: " + uri + ", cookie: " + cookie);
    URI cookieUri = URI.create(cookie.getDomain());
    persistor.removeCookie(context, cookieUri, cookie);
    // Storage and memory are both cleared under the domain URI the cookie was filed under.
    return cookieStore.remove(cookieUri, cookie);
  }

  @Override
  public boolean removeAll() {
    VastLogger.logVerboseNamed(tag, "removeAll");
    // Clears storage as well as memory, so the cookies do not come back at the next construction.
    for (HttpCookie cookie : cookieStore.getCookies()) {
      persistor.removeCookie(context, URI.create(cookie.getDomain()), cookie);
    }
    return cookieStore.removeAll();
  }
}
