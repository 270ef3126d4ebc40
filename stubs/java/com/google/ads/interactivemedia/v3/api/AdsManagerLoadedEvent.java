// Stand-in for the IMA SDK (Google's ad service, not served here): only the members the app calls.
package com.google.ads.interactivemedia.v3.api;

public class AdsManagerLoadedEvent {
    private final AdsManager manager;

    AdsManagerLoadedEvent(AdsManager manager) {
        this.manager = manager;
    }

    public AdsManager getAdsManager() {
        return manager;
    }
}
