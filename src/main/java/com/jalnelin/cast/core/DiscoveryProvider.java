/*
 * Base for discovery sources, holding the context and the host they report devices to.
 */
package com.jalnelin.cast.core;

import android.content.Context;

public abstract class DiscoveryProvider {
    protected final Context   context;
    protected final CastHost host;

    public DiscoveryProvider(Context context, CastHost host) {
        this.context = context;
        this.host    = host;
    }
}
