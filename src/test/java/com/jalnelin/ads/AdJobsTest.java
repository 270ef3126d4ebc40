package com.jalnelin.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.jalnelin.host.AppHost;
import com.jalnelin.player.EventTracker;
import com.jalnelin.player.PlayerInfo;
import com.jalnelin.player.VtnVideoPlayer;
import com.jalnelin.stubs.ReplacementServer;
import com.jalnelin.tv_v2.AppResources;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The ad jobs, on the player view against the replacement playlist and VAST servers. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    private ReplacementServer server;
    private final AppHost host = new AppHost();
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.shared();
        System.setProperty("media.seconds", "8");
    }

    @After
    public void tearDown() {
        System.clearProperty("media.seconds");
    }

    private void play(String key) {
        host.start(new Intent(RuntimeEnvironment.getApplication(), Activity.class), -1);
        Activity activity = host.front();
        activity.setContentView(AppResources.layout.vtn_video_tvpage);
        VtnVideoPlayer player = activity.findViewById(AppResources.id.video_player);
        player.play("app", activity.findViewById(AppResources.id.ui_view), activity.findViewById(AppResources.id.info_view), new EventTracker() {
            public void report(PlayerInfo info) { }
            public void track(String label) { events.add(label); }
            public void flush() { }
        });
        player.loadUrl(key);
        player.enterFullscreen();
    }

    private void awaitEvent(String label) {
        for (long end = System.currentTimeMillis() + 20000; !events.contains(label); host.run(100)) {
            assertTrue("no " + label + " in " + events, System.currentTimeMillis() < end);
        }
    }

    /** The query of each ping of the ad to the event, waiting a little for them to arrive. */
    private List<String> pings(String ad, String event) {
        host.run(500);
        List<String> queries = new ArrayList<>();
        for (ReplacementServer.Request r : server.received("/vast/ping/" + ad + "/" + event)) queries.add(String.valueOf(r.query.get("code")));
        return queries;
    }

    @Test
    public void prerollShowsItsTimeAndSkipCountdownIsSkippedByRemoteThenContentAndAWrappedPostroll() throws Exception {
        play("lt-1");
        host.awaitText("Skip ad in", 20000).awaitText("Ad: ", 1000).awaitText("Skip Ad >>", 20000);
        host.key("DPAD_DOWN"); System.out.println("AFTER DOWN\n" + host.screenText() + host.front().getWindow().getDecorView().findFocus()); host.key("DPAD_CENTER");
        awaitEvent("video_start");
        assertTrue(events.indexOf("ad_skip") < events.indexOf("video_start"));
        assertEquals(1, pings("inline", "impression").size());
        assertEquals(1, pings("inline", "start").size());
        assertEquals(1, pings("inline", "skip").size());
        awaitEvent("video_complete");
        awaitEvent("ad_complete");
        // The post-roll is a wrapper: both layers' impression and tracking pings go out.
        assertEquals(2, pings("inline", "impression").size());
        assertEquals(1, pings("wrapper", "impression").size());
        assertEquals(1, pings("inline", "complete").size());
        assertEquals(1, pings("wrapper", "complete").size());
    }

    @Test
    public void tooLongChainEmptyResponseAndUnsupportedMediaSendTheirErrorCodesAndTheContentStillPlays() throws Exception {
        play("lt-2");
        awaitEvent("video_start");
        awaitEvent("video_complete");
        host.run(3000);
        assertEquals(Arrays.asList("302", "302", "302"), pings("chain", "error"));
        assertEquals(Arrays.asList("100"), pings("empty", "error"));
        System.out.println(events);
    }

    @Test
    public void unsupportedMediaIsPassedOverAndTheImaAdPlaysThroughTheImaStandIn() throws Exception {
        play("lt-3");
        awaitEvent("video_start");
        assertEquals(Arrays.asList("403"), pings("unsupported", "error"));
        awaitEvent("video_complete");
        awaitEvent("ad_complete");
        System.out.println(events);
        for (ReplacementServer.Request r : server.received("/vast/")) System.out.println(r);
    }
}
