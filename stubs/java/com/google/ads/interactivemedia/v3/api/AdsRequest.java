// Stand-in for the IMA SDK (Google's ad service, not served here): only the members the app calls.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public class AdsRequest {
    private String adTagUrl;
    private AdDisplayContainer container;
    private ContentProgressProvider progressProvider;

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    String getAdTagUrl() {
        return adTagUrl;
    }

    public void setAdDisplayContainer(AdDisplayContainer container) {
        this.container = container;
    }

    AdDisplayContainer getAdDisplayContainer() {
        return container;
    }

    /**
     * The provider is kept but never read here; the SDK polls it to place ads in content.
     */
    public void setContentProgressProvider(ContentProgressProvider provider) {
        this.progressProvider = provider;
    }
}
