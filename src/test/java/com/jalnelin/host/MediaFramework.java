package com.jalnelin.host;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Stand-in for the device's media framework under Robolectric (hooked in by robolectric.properties):
 * a VideoView gets its surface when it is attached to a window and loses it when detached, and its
 * MediaPlayer (Robolectric's ShadowMediaPlayer) fetches the media URL, then prepares, plays with the
 * looper's clock and completes after -Dmedia.seconds (default 12); a URL that cannot be fetched
 * gives a media error when played. The real VideoView code runs on top of it.
 */
@Implements(VideoView.class)
public class MediaFramework extends ShadowSurfaceView {

    @Implementation
    protected void onAttachedToWindow() {
        // The provider is set again on every attach, so each MediaPlayer the VideoView creates
        // from here on gets its media info from open.
        ShadowMediaPlayer.setMediaInfoProvider(MediaFramework::open);
        // Iterates over a copy, because a callback may add or remove callbacks while it runs,
        // which would break iteration over the live list.
        for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(getFakeSurfaceHolder());
        }
    }

    @Implementation
    protected void onDetachedFromWindow() {
        for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceDestroyed(getFakeSurfaceHolder());
        }
    }

    private static ShadowMediaPlayer.MediaInfo open(DataSource source) {
        // Duration in milliseconds, e.g. the default 12 gives 12000 ms; preparing takes 200 ms.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(Integer.getInteger("media.seconds", 12) * 1000, 200);
        try {
            // DataSource keeps the URL in a private field, so it is read by reflection.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            HttpURLConnection connection = (HttpURLConnection) new URL((String) field.get(source)).openConnection();
            // Reading the whole body makes a failing fetch throw here, since
            // HttpURLConnection.getInputStream throws on an error status.
            connection.getInputStream().readAllBytes();
            connection.disconnect();
        } catch (Exception e) {
            AppHost.log("media not fetched: " + e);
            // Offset 0 makes the error fire as soon as the media is played, not during prepare.
            info.scheduleErrorAtOffset(0, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
        return info;
    }
}
