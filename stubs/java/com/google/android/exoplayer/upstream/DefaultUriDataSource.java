// Stand-in for ExoPlayer v1's upstream.DefaultUriDataSource, which is not served: a plain HTTP GET
// with the player's user agent.
package com.google.android.exoplayer.upstream;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultUriDataSource {
    private final String userAgent;

    public DefaultUriDataSource(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    /** Opens a GET of the URL; an HTTP error status is an IOException. */
    public InputStream open(String url) throws IOException {
        // Only HttpURLConnection here; ExoPlayer's also opens file, asset and content URIs.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        if (connection.getResponseCode() >= 400) throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        return connection.getInputStream();
    }

    public byte[] load(String url) throws IOException {
        try (InputStream in = open(url)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
