// Stand-in for the IMA SDK (Google's ad service, not served here): only the members the app calls.
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {
    public enum AdEventType {
        LOADED, ALL_ADS_COMPLETED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, TAPPED, CLICKED, SKIPPED
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    private final AdEventType type;

    AdEvent(AdEventType type) {
        this.type = type;
    }

    public AdEventType getType() {
        return type;
    }
}
