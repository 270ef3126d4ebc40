/*
 * Holds the settings of one ad break: notification URI, request, duration and error limits, video
 * id and stream status.
 */
package com.jalnelin.player.playlist;

import org.json.JSONObject;

public abstract class AdMediaFile {
    protected String adBreakNotificationUri;
    protected String adBreakRequest;
    protected int maxAdBreakDuration;
    protected int maxContinuousAdError;
    protected int videoId;
    protected JSONObject streamStatus;
}
