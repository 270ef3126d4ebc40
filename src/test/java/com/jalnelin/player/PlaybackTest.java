/*
 * End-to-end playback tests that drive the app with D-pad keys through AppHost, from home to a
 * show, a video's details and the player. They then check the player's views and the requests that
 * the server from ReplacementServer.shared() logged. pings() turns one video's ping requests into
 * event names, and awaitPing keeps the host running until a named event appears. Each step awaits
 * the expected activity or text before the next key, because keys go to whatever screen is in
 * front.
 */
package com.jalnelin.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.jalnelin.host.AppHost;
import com.jalnelin.stubs.ReplacementServer;
import com.jalnelin.tv.android.frames21.DetailsActivity;
import com.jalnelin.tv.android.frames21.HomeActivity;
import com.jalnelin.tv.android.frames21.PlaybackActivity;
import com.jalnelin.tv.android.frames21.ShowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Playback through the app, on the replacement server and the simulated media framework (12 s media). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class PlaybackTest {
    private ReplacementServer server;
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.shared();
    }

    /**
     * Strips the "/player/ping/<video>/" prefix from each logged request path, so a request to
     * /player/ping/hl-1/start gives "start".
     */
    private List<String> pings(String video) {
        List<String> events = new ArrayList<>();
        for (ReplacementServer.Request request : server.received("/player/ping/" + video + "/")) {
            events.add(request.path.substring(("/player/ping/" + video + "/").length()));
        }
        return events;
    }

    private void awaitPing(String video, String event) {
        // Runs the host 100 ms at a time until the event shows up, and fails after 15 s of
        // wall-clock time with the pings seen so far. The check comes before each run, so an event
        // that has already been pinged returns at once without running the host.
        for (long end = System.currentTimeMillis() + 15000; !pings(video).contains(event); host.run(100)) {
            assertTrue("no " + event + " ping in " + pings(video), System.currentTimeMillis() < end);
        }
    }

    @Test
    public void aFreeVideosDetailsPlayItsMediaWithControlsPauseSeekTrackersAndBackLeaves() {
        host.launch().await(HomeActivity.class, 20000);
        host.awaitText("Harbour Lights", 10000).key("DPAD_DOWN").key("DPAD_CENTER").await(ShowActivity.class, 5000);
        host.awaitText("Harbour Lights: Arrival", 10000).key("DPAD_DOWN").key("DPAD_CENTER").await(DetailsActivity.class, 5000);
        // No key is pressed after the details screen opens: the player must come up on its own
        // within 10 s.
        Activity player = host.await(PlaybackActivity.class, 10000);
        awaitPing("hl-1", "start");
        // The first logged media request must be for this video's mp4 file.
        assertEquals("/player/media/hl-1.mp4", server.received("/player/media/").get(0).path);
        VideoView video = player.findViewById(R.id.vtn_player);
        SeekBar seekBar = player.findViewById(R.id.vtn_seek_bar);

        // The seek bar's max must be 12, matching the 12 s media, so progress counts whole
        // seconds. The screen must contain "0:" plus the remaining seconds; for example, progress
        // 3 requires "0:9".
        host.key("DPAD_DOWN");
        assertEquals(12, seekBar.getMax());
        assertTrue(seekBar.getProgress() > 0);
        assertTrue(host.screenText(), host.screenText().contains("0:" + (12 - seekBar.getProgress())));

        // After the pause ping, the position must stay unchanged over 1.5 s of host time.
        host.key("DPAD_CENTER");
        awaitPing("hl-1", "pause");
        int paused = video.getCurrentPosition();
        host.run(1500);
        assertFalse(video.isPlaying());
        assertEquals(paused, video.getCurrentPosition());

        int shown = seekBar.getProgress();
        // While paused, the expected position is two seconds past the shown progress, in
        // milliseconds; for example, shown 4 requires 6000.
        host.key("DPAD_DOWN").key("DPAD_RIGHT").key("DPAD_RIGHT");
        assertEquals((shown + 2) * 1000, video.getCurrentPosition());

        // Playback resumes from the sought position and must go on to the third-quartile ping,
        // which is 9 s of the 12 s.
        host.key("DPAD_CENTER");
        awaitPing("hl-1", "resume");
        assertTrue(video.isPlaying());
        awaitPing("hl-1", "thirdquartile");

        // Back on details, when the screen text lacks "> PLAY", one DPAD_DOWN is pressed before
        // DPAD_CENTER starts the player again.
        host.key("BACK").await(DetailsActivity.class, 1000);
        if (!host.awaitText("PLAY", 5000).screenText().contains("> PLAY")) host.key("DPAD_DOWN");
        host.key("DPAD_CENTER").await(PlaybackActivity.class, 5000);
    }

    @Test
    public void atTheEndTheNextVideoCardCountsDownThenTheNextVideosDetailsOpenAndPlay() {
        host.launch().await(HomeActivity.class, 20000);
        // Two DPAD_DOWN presses and one DPAD_RIGHT reach the Mountain Road card on home.
        host.awaitText("Mountain Road", 10000).key("DPAD_DOWN").key("DPAD_DOWN").key("DPAD_RIGHT").key("DPAD_CENTER").await(ShowActivity.class, 5000);
        host.awaitText("Mountain Road: Departure", 10000).key("DPAD_DOWN").key("DPAD_CENTER").await(DetailsActivity.class, 5000);
        Activity player = host.await(PlaybackActivity.class, 10000);
        // The next-video card names "Mountain Road: The Pass". The countdown then runs 2.5 s more,
        // and the same player activity must still be in front, now pinging start for mr-2.
        host.awaitText("Mountain Road: The Pass", 20000);
        host.run(2500);
        assertTrue(host.front() == player);
        awaitPing("mr-2", "start");
        // The latest /catalog/video request must carry video_key mr-2, so the next video's details
        // were looked up before it played.
        List<ReplacementServer.Request> details = server.received("/catalog/video");
        assertEquals("mr-2", details.get(details.size() - 1).param("video_key"));
        assertTrue(host.front() instanceof PlaybackActivity);
    }
}
