// Stand-in for ExoPlayer v1's util.ManifestFetcher, which is not served: singleLoad GETs the
// manifest URL on its own thread, parses it, and gives the result (or the IOException) to the
// callback on the given looper.
package com.google.android.exoplayer.util;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.io.IOException;
import java.io.InputStream;

public class ManifestFetcher<T> {

    public interface Parser<T> {
        T parse(String connectionUrl, InputStream in) throws IOException;
    }

    public interface ManifestCallback<T> {
        void onSingleManifest(T manifest);

        void onSingleManifestError(IOException e);
    }

    private final String url;
    private final DefaultUriDataSource dataSource;
    private final Parser<T> parser;

    public ManifestFetcher(String url, DefaultUriDataSource dataSource, Parser<T> parser) {
        this.url = url;
        this.dataSource = dataSource;
        this.parser = parser;
    }

    public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback) {
        final Handler handler = new Handler(callbackLooper);
        new Thread(() -> {
            try (InputStream in = dataSource.open(url)) {
                final T manifest = parser.parse(url, in);
                handler.post(() -> callback.onSingleManifest(manifest));
            } catch (final IOException | RuntimeException e) {
                final IOException error = e instanceof IOException ? (IOException) e : new IOException(e);
                handler.post(() -> callback.onSingleManifestError(error));
            }
        }, "ManifestFetcher").start();
    }
}
