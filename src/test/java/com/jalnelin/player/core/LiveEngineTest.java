/*
 * Tests ExoVideoPlayer and JalnelinPlayer against a new ReplacementServer started before each test
 * and stopped after it, which serves /live/<name>.m3u8 playlists. load() builds an engine whose
 * listeners append "prepared", "completed" and "error" to events. until() advances both real time
 * and Robolectric's main looper, so server replies and posted work can both progress. fetches()
 * counts playlist requests, which the reconnect test uses to tell whether the engine is still
 * retrying.
 */
package com.jalnelin.player.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.jalnelin.player.playlist.MediaJsonParser;
import com.jalnelin.stubs.ReplacementServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** ExoEngine's state rules, on the ExoPlayer stand-in against the replacement server's HLS. */
@RunWith(RobolectricTestRunner.class)
public class LiveEngineTest {
    private ReplacementServer server;
    /**
     * Shared by every engine a test loads, so "completed" can come from any of them.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer(0).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Loads as JalnelinPlayer does: listeners, then a muted restart, held by pause. */
    private ExoVideoPlayer load(String name) {
        // For example, load("clip") asks for <base>/live/clip.m3u8.
        ExoVideoPlayer engine = new ExoVideoPlayer(new VideoView(RuntimeEnvironment.getApplication()), server.base + "/live/" + name + ".m3u8");
        engine.setOnPreparedListener(mp -> events.add("prepared"));
        engine.setOnCompletionListener(mp -> events.add("completed"));
        engine.setOnErrorListener((mp, what, extra) -> events.add("error"));
        engine.setPlayInBackground(true);
        engine.pause();
        return engine;
    }

    /** Runs the main looper with the clock until the condition holds (at most 15 s). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep plus 30 ms of looper time: about 5 s real and 15 s
        // looper time. The final assert fails the test if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
        assertTrue(condition.getAsBoolean());
    }

    private int fetches(String name) {
        return server.received("/live/" + name + ".m3u8").size();
    }

    @Test
    public void liveHoldsItsPositionWhilePausedAndCountsItAsItsDurationAndAClipCompletes() throws Exception {
        ExoVideoPlayer engine = load("nl-1");
        engine.start();
        until(() -> engine.getCurrentPosition() >= 3);
        // For this live stream, the reported duration must equal the current position.
        assertEquals(engine.getCurrentPosition(), engine.getDuration());

        engine.pause();
        int held = engine.getCurrentPosition();
        // Six seconds of looper time while paused must leave the position unchanged and the engine
        // not playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(engine.isPlaying());
        assertEquals(held, engine.getCurrentPosition());
        engine.start();
        until(() -> engine.getCurrentPosition() > held);

        // The clip must reach its end on its own and fire the completion listener, then report
        // duration 2 and not playing.
        ExoVideoPlayer clip = load("clip");
        clip.start();
        until(() -> events.contains("completed"));
        assertEquals(2, clip.getDuration());
        assertFalse(clip.isPlaying());
    }

    @Test
    public void aFailedStreamIsReconnectedWhilePlayingOnly() throws Exception {
        ExoVideoPlayer engine = load("broken");
        engine.start();
        // The broken stream must fail first and then be fetched again while playing. After pause,
        // 12 s of looper time plus 300 ms of real time must bring no further fetch.
        until(() -> events.contains("error"));
        int fetched = fetches("broken");
        until(() -> fetches("broken") > fetched);
        engine.pause();
        int paused = fetches("broken");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        Thread.sleep(300);
        assertEquals(paused, fetches("broken"));
        assertFalse(engine.isPlaying());
    }

    @Test
    public void aFinishedClipSeeks() throws Exception {
        ExoVideoPlayer clip = load("clip");
        // Only the duration is awaited, with no start(); the seek to 1 must then show at once in
        // getCurrentPosition.
        until(() -> clip.getDuration() == 2);
        clip.seekTo(1);
        assertEquals(1, clip.getCurrentPosition());
    }

    /** A live stream of Apple's HLS type, its url without .m3u8, after a clip: the clip's engine is released. */
    @Test
    public void anAppleHlsLiveStreamPlaysThroughExoEngineAndReleasesTheEngineBefore() throws Exception {
        // The parsed media JSON carries only the HLS mimeType and deliveryType "live", with no url
        // of its own.
        MediaInfo live = new MediaInfo(new MediaJsonParser(new JSONObject(
                "{\"media\":{\"mimeType\":\"application/vnd.apple.mpegurl\",\"deliveryType\":\"live\"}}")).parse());
        JalnelinPlayer player = new JalnelinPlayer(new View(RuntimeEnvironment.getApplication()), new VideoView(RuntimeEnvironment.getApplication()),
                new View(RuntimeEnvironment.getApplication()), new VideoView(RuntimeEnvironment.getApplication()));
        player.setOnCompletionListener(mp -> events.add("completed"));
        // The clip is loaded and played, then replaced at once by the live url with a query
        // string. isStreaming must be true after the second load, and the clip's completion must
        // not fire while the live stream reaches position 3.
        player.load(server.base + "/live/clip.m3u8", live);
        player.play();
        player.load(server.base + "/live/nl-1.m3u8?session=1", live);
        assertTrue(player.isStreaming());
        player.play();
        until(() -> player.getCurrentPosition() >= 3);
        assertFalse(events.contains("completed"));
    }
}
