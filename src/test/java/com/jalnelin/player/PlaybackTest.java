package com.jalnelin.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.jalnelin.host.AppHost;
import com.jalnelin.stubs.ReplacementServer;
import com.jalnelin.tv.android.frames21.HomeActivity;
import com.jalnelin.tv.android.frames21.PlaybackActivity;
import com.jalnelin.tv_v2.model.catalog.CatalogItem;
import com.jalnelin.tv_v2.screens.PlaybackBaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The player's jobs through the app, on the replacement server and the simulated media framework. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class PlaybackTest {
    private ReplacementServer server;
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.shared();
    }

    private static CatalogItem video(String key, String title) {
        CatalogItem item = new CatalogItem();
        item.setVideoKey(key);
        item.setVideoName(title);
        return item;
    }

    private PlaybackActivity play(CatalogItem next, int requestCode) {
        host.launch().await(HomeActivity.class, 20000);
        host.start(PlaybackBaseActivity.createIntent(RuntimeEnvironment.getApplication())
                .putExtra("Movie", video("hl-1", "Harbour Lights: Arrival")).putExtra("next_Movie", next), requestCode);
        return host.await(PlaybackActivity.class, 1000);
    }

    private List<String> pings() {
        List<String> events = new ArrayList<>();
        for (ReplacementServer.Request request : server.received("/player/ping/hl-1/")) {
            events.add(request.path.substring("/player/ping/hl-1/".length()));
        }
        return events;
    }

    private void awaitPing(String event) {
        for (long end = System.currentTimeMillis() + 15000; !pings().contains(event); host.run(100)) {
            assertTrue("no " + event + " ping in " + pings(), System.currentTimeMillis() < end);
        }
    }

    @Test
    public void aVideoPlaysItsPlaylistMediaWithControlsPauseSeekAndTrackersAndBackLeaves() {
        Activity player = play(null, -1);
        awaitPing("start");
        assertEquals("/player/media/hl-1.mp4", server.received("/player/media/").get(0).path);
        VideoView video = player.findViewById(PlayerResources.ViewIds.vtn_player);
        SeekBar seekBar = player.findViewById(PlayerResources.ViewIds.vtn_seek_bar);

        host.key("DPAD_DOWN");
        assertEquals(12, seekBar.getMax());
        assertTrue(seekBar.getProgress() > 0);
        assertTrue(host.screenText(), host.screenText().contains("0:" + (12 - seekBar.getProgress())));

        host.key("DPAD_CENTER");
        awaitPing("pause");
        int paused = video.getCurrentPosition();
        host.run(1500);
        assertFalse(video.isPlaying());
        assertEquals(paused, video.getCurrentPosition());

        int shown = seekBar.getProgress();
        host.key("DPAD_DOWN").key("DPAD_RIGHT").key("DPAD_RIGHT");
        assertEquals((shown + 2) * 1000, video.getCurrentPosition());

        host.key("DPAD_CENTER");
        awaitPing("resume");
        assertTrue(video.isPlaying());
        awaitPing("thirdquartile");
        List<String> events = pings();
        assertTrue(events.toString(), events.indexOf("start") < events.indexOf("firstquartile")
                && events.indexOf("firstquartile") < events.indexOf("midpoint") && events.indexOf("midpoint") < events.indexOf("thirdquartile"));

        host.key("BACK").run(500);
        assertTrue(host.front() instanceof HomeActivity);
    }

    @Test
    public void atTheEndTheNextVideoCardCountsDownThenThePlayerFinishesForTheNextVideo() {
        Activity player = play(video("hl-2", "Harbour Lights: The Storm"), -1);
        host.awaitText("Harbour Lights: The Storm", 20000);
        awaitPing("complete");
        host.run(2500);
        assertTrue(host.front() == player);
        host.await(HomeActivity.class, 5000);
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(player).getResultCode());
    }
}
