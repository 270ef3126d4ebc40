// Stand-in for the IMA SDK (Google's ad service, not served here): only the members the app calls.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches the ad tag (a VAST document) on a worker thread and takes its first MediaFile URL; on
 * the main thread it then hands an AdsManager for that URL to the loaded listeners, or an error
 * (tag not fetched, or no media file) to the error listeners.
 */
public class AdsLoader {
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    /**
     * The first MediaFile in the text is taken as is: no VAST parsing, and no Wrapper redirect is
     * followed, as the SDK does.
     */
    private static final Pattern MEDIA_FILE =
            Pattern.compile("<MediaFile\\s[^>]*>\\s*(?:<!\\[CDATA\\[)?\\s*(.*?)\\s*(?:\\]\\]>)?\\s*</MediaFile>", Pattern.DOTALL);
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void requestAds(final AdsRequest request) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String media = null;
            AdError error = null;
            try {
                Matcher m = MEDIA_FILE.matcher(fetch(request.getAdTagUrl()));
                if (m.find()) media = m.group(1);
                else error = new AdError(303, "No media file in the ad response");
            } catch (Exception e) {
                error = new AdError(301, "Ad tag not fetched: " + e);
            }
            final String url = media;
            final AdError failure = error;
            main.post(() -> {
                if (failure != null) {
                    for (AdErrorEvent.AdErrorListener l : errorListeners) l.onAdError(new AdErrorEvent(failure));
                    return;
                }
                AdsManager manager = new AdsManager(request.getAdDisplayContainer().getPlayer(), url);
                for (AdsLoadedListener l : loadedListeners) l.onAdsManagerLoaded(new AdsManagerLoadedEvent(manager));
            });
        }, "ima-stand-in").start();
    }

    private static String fetch(String tag) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(tag).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        if (connection.getResponseCode() / 100 != 2) throw new Exception("HTTP " + connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
