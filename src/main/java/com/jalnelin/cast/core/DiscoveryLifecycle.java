/*
 * Start, stop and periodic refresh calls for one discovery source.
 */
package com.jalnelin.cast.core;

public interface DiscoveryLifecycle {
    void initialize();
    void release();
    void refresh();
}
