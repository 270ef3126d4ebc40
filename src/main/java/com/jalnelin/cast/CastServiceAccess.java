/*
 * Exposes the service behind a LocalBinder to callers outside its package.
 */
package com.jalnelin.cast;

import com.jalnelin.cast.core.CastHost;

public class CastServiceAccess {
    public static CastHost getService(CastService.LocalBinder localBinder) {
        return localBinder.getService();
    }
}
