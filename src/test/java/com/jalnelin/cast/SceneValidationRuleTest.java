/*
 * Drives a CastService under Robolectric with a fake device that records the URL it is told to
 * connect to and returns stats the test writes. It then counts the start pings for hl-1 that the
 * shared replacement server received. The test queues the item and runs the main looper in real
 * time until the device holds a /player/media/ URL, moving the player state on past any other URL.
 * It then sends reports and checks the running ping count after each. The count stays 0 for
 * another URI or position 0, becomes 1 once the same media (even in upper case) reports a
 * position, and stays 1 after that.
 */
package com.jalnelin.cast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnelin.cast.core.PlaybackStats;
import com.jalnelin.player.cast.adapter.CastItem;
import com.jalnelin.stubs.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The cast session counts a scene as started only once the device plays its media (URI, duration, position). */
@RunWith(RobolectricTestRunner.class)
public class SceneValidationRuleTest {
    /**
     * Shared with the fake device's getStats, so report() writes exactly what the service reads.
     */
    private final PlaybackStats stats = new PlaybackStats();
    private String playing;
    private ReplacementServer server;

    /**
     * Runs the main looper in 20 ms steps for about millis of wall-clock time; the sleep keeps the
     * looper's clock in step with real time, so replies from real threads and timers both arrive.
     */
    private static void run(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Sets one report (duration 10) and gives the service 4 s to react; starts is the cumulative
     * count of start pings so far, not the count from this call alone.
     */
    private void report(String uri, int position, int starts) throws Exception {
        stats.setTrackUri(uri);
        stats.setDuration(10);
        stats.setPosition(position);
        run(4000);
        assertEquals(uri + " at " + position, starts, server.received("/player/ping/hl-1/start").size());
    }

    @Test
    public void aSceneStartsOnceWhenTheDeviceReportsItsMediaPlaying() throws Exception {
        server = ReplacementServer.shared();
        CastService service = Robolectric.buildService(CastService.class).create().get();
        service.connectDevice(new CastDevice() {
            public String getId() { return "uuid:fake"; }
            public void connect(String url, String meta) { playing = url; }
            public void setActive(boolean on) { }
            public String getIconUrl(int w, int h) { return null; }
            public String getName() { return "Fake"; }
            public boolean isActive() { return true; }
            public boolean isPlaying() { return false; }
            public PlaybackStats getStats() { return stats; }
        });
        service.onQueueFront("hl-1", new CastItem("hl-1", "Harbour Lights: Arrival", null));
        // Up to 10 rounds of 2 s each; the loop ends as soon as connect got a media URL, and any
        // other URL counts as pre-roll that the state change moves past.
        for (int i = 0; i < 10 && (playing == null || !playing.contains("/player/media/")); i++) {
            run(2000);
            if (playing != null && !playing.contains("/player/media/")) service.onPlayerStateChanged(); // past the pre-roll
        }
        // A different URI that already has a position must not count as a start.
        report("http://127.0.0.1:1/other.mp4", 3, 0);
        report(playing.toUpperCase(), 0, 0);
        // Same media in upper case at position 3 is the first start, so the count becomes 1.
        report(playing.toUpperCase(), 3, 1);
        // A later position of the same media adds no second start.
        report(playing, 5, 1);
    }
}
