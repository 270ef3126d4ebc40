/*
 * Holds ad player options; new instances start with autoplay and content playback on, four wrapper
 * redirects, a timeout of 10, no ad replay and an empty tracking URL list.
 */
package com.jalnelin.player.playlist;

import java.util.ArrayList;
import java.util.List;

public abstract class AdPlayerSettings {
    protected int width;
    protected int height;
    protected boolean autoPlay = true;
    protected int maxWrapperRedirects = 4;
    protected int timeOut = 10;
    protected boolean playContent = true;
    protected boolean replayAds = false;
    protected boolean muted;
    protected int volume;
    protected List<String> userTrackingUrls = new ArrayList<>();
}
