package com.jalnelin.util.cookie;

import android.content.Context;

import com.jalnelin.util.Logger;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * A persistent {@link CookieStore}. Cookies of the allowed domains are
 * serialized into shared preferences and persist on the user's device
 * between application sessions.
 */
public class PersistentCookieStore implements CookieStore {
    private final String logTag = getClass().getSimpleName();

    private final Context context;
    private final CookieStore delegate;
    private final CookieStorage storage;

    /**
     * Lazily created process-wide instance that holds the application context.
     */
    private static PersistentCookieStore instance = null;
    
    private PersistentCookieStore(Context context) {
        this.context = context.getApplicationContext();

        // initialize the store with previously saved cookies
        delegate = new CookieManager().getCookieStore();
        storage = new CookieStorage();
        // Cookies that are still valid are loaded into memory once, and expired ones are purged
        // from storage.
        storage.loadCookies(this.context, delegate);
    }
    
    public static synchronized PersistentCookieStore getInstance(Context context) {
        if(instance == null) {
            instance = new PersistentCookieStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Cookies are keyed by their own domain, not by the request URI.
     */
    @Override
    public void add(URI uri, HttpCookie cookie) {
        // will replace an older cookie if it has the same URI and similar name
        URI domainUri = URI.create(cookie.getDomain());

        // Removing first clears any same-name entry, so the save below replaces it in both storage
        // and memory.
        remove(domainUri, cookie);
        Logger.logVendorVerbose(logTag, "add: " + uri+", cookie: "+cookie);

        storage.saveCookie(context, domainUri, cookie);

        delegate.add(domainUri, cookie);
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        List<HttpCookie> cookies = delegate.get(uri);
        if(cookies != null && cookies.size() > 0) {
            Logger.logMessage(logTag, "cookie info: url: " + uri + ", cookie count: " + cookies.size());
        }
        // The count is logged only when the list is non-empty.
        return delegate.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        Logger.logVendorVerbose(logTag, "getCookies");
        return delegate.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        Logger.logVendorVerbose(logTag, "getURIs");
        return delegate.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        // if the URI in question contains a cookie, remove it
        // we also nuke its persisted form if it exists
        // however if no such cookie exists then there's no reason to persist
        // anything
        Logger.logVendorVerbose(logTag, "remove: " + uri+", cookie: "+cookie);

        URI domainUri = URI.create(cookie.getDomain());
        // Both the persisted and the in-memory entry are removed by cookie domain.
        storage.removeCookie(context, domainUri, cookie);
        return delegate.remove(domainUri, cookie);
    }

    @Override
    public boolean removeAll() {
        Logger.logVendorVerbose(logTag, "removeAll");
        // Persisted cookies are removed too, so they are not reloaded on the next start.
        for (HttpCookie cookie : delegate.getCookies()) {
            storage.removeCookie(context, URI.create(cookie.getDomain()), cookie);
        }
        return delegate.removeAll();
    }
}
